/*
 * Supplies the dark palette. Each override is a getter that returns a constant: mostly R.color ids
 * from the grey scale with black and white, plus themeColor1 for accents and green_A200 for
 * checked and download states. These are get() properties with no backing field, so the class
 * holds no state and any two instances behave the same. ThemeUtils.setCurrentTheme matches and
 * persists its id "dark" when this theme is in the list it searches. The news detail screen breaks
 * from the dark scheme and uses a white background.
 */
package br.com.brisatia.ubookapp.theme

import br.com.brisatia.ubookapp.R

class DarkTheme : BaseTheme() {

    /**
     * Renaming this string makes a previously saved "dark" preference stop matching, and
     * setCurrentTheme would then switch such users to the first theme in the list.
     */
    override val id: String
        get() = "dark"

    /**
     * List rows sit on grey_900 over the black containerBackgroundColor. stickerBackgroundColor,
     * searchBackgroundColor and myProductsItemBackgroundColor reuse the same grey_900.
     */
    override val listBackgroundColor: Int
        get() = R.color.grey_900

    override val containerBackgroundColor: Int
        get() = R.color.black

    override val iconColor: Int
        get() = R.color.white

    /**
     * themeColor1 is this theme's single accent. The active bottom-bar item, buttons, checkboxes,
     * read-more, two cursors, preference titles, checked switches, badges, new-news markers and
     * several news detail accents all point at it, so changing that one colour resource re-tints
     * every one of them at once.
     */
    override val bottomBarActiveItemColor: Int
        get() = R.color.themeColor1

    override val textColor: Int
        get() = R.color.white

    override val subtitleTextColor: Int
        get() = R.color.grey_500

    override val listDividerColor: Int
        get() = R.color.grey_700

    override val toolbarTextColor: Int
        get() = R.color.white

    /**
     * This is a drawable id, not a colour like its neighbours.
     */
    override val bottomBarLogo: Int
        get() = R.drawable.logo_bottom_bar_player

    override val featuredProductListBackgroundColor: Int
        get() = R.color.black

    override val favoritesOptionsBackgroundColor: Int
        get() = R.color.grey_700

    override val favoritesOptionsButtonColor: Int
        get() = R.color.grey_500

    override val pageIndicatorBackgroundColor: Int
        get() = R.color.grey_800

    override val pageIndicatorTextColor: Int
        get() = R.color.white

    override val pageIndicatorSelectedIndicatorColor: Int
        get() = R.color.grey_500

    override val pageIndicatorDividerColor: Int
        get() = R.color.grey_500

    override val bottomBarDefaultItemColor: Int
        get() = R.color.grey_500

    override val accountOptionItemTextColor: Int
        get() = R.color.white

    /**
     * orange_900 appears only here in this theme.
     */
    override val accountAppCardOpenButtonColor: Int
        get() = R.color.orange_900

    override val accountOptionItemIconColor: Int
        get() = R.color.grey_500

    override val snackbarBackgroundColor: Int
        get() = R.color.black

    override val toolbarLogoColor: Int
        get() = R.color.white

    /**
     * toolbarLogo and productDetailsToolbarLogo point to the same drawable, so both toolbars show
     * the same image.
     */
    override val toolbarLogo: Int
        get() = R.drawable.ic_toolbar_logo

    override val tabBackgroundColor: Int
        get() = R.color.black

    /**
     * Transparent, in contrast to the black tabBackgroundColor.
     */
    override val tabDetailBackgroundColor: Int
        get() = R.color.transparent

    override val tabIndicatorColor: Int
        get() = R.color.white

    override val tabTextColor: Int
        get() = R.color.grey_300

    override val tabTextEnableColor: Int
        get() = R.color.white

    override val toolbarIconColor: Int
        get() = R.color.white

    override val toolbarIconMoveColor: Int
        get() = R.color.indigo_800

    override val bottomBarBackground: Int
        get() = R.color.black

    override val bottomBarBadgeTextColor: Int
        get() = R.color.white

    override val menuIconColor: Int
        get() = R.color.white

    override val buttonBackgroundColor: Int
        get() = R.color.themeColor1

    override val buttonTextColor: Int
        get() = R.color.white

    override val viewIconColor: Int
        get() = R.color.white

    override val viewTextColor: Int
        get() = R.color.white

    override val stickerIconColor: Int
        get() = R.color.white

    override val stickerBackgroundColor: Int
        get() = R.color.grey_900

    override val stickerBorderColor: Int
        get() = R.color.grey_400

    /**
     * The loading animation shares grey_500 with the unchecked switch, the default bottom-bar item
     * and the subtitle text, which is the theme's muted tone.
     */
    override val loadingAnimationColor: Int
        get() = R.color.grey_500

    /**
     * White here, while cursorColor and cursorColorForHome use themeColor1.
     */
    override val cursorColorForToolbar: Int
        get() = R.color.white

    override val recommendedProductListTextColor: Int
        get() = R.color.white

    /**
     * The group is tinted white while its checked text is grey_800, a dark-on-white pair. Change
     * the two together.
     */
    override val segmentedGroupTintColor: Int
        get() = R.color.white

    override val segmentedGroupCheckedTextColor: Int
        get() = R.color.grey_800

    override val toolbarBackgroundColor: Int
        get() = R.color.black

    override val productDetailsChapterTextColor: Int
        get() = R.color.white

    override val checkboxColor: Int
        get() = R.color.themeColor1

    override val progressBarColor: Int
        get() = R.color.white

    override val readMoreColor: Int
        get() = R.color.themeColor1

    override val productDetailsToolbarLogo: Int
        get() = R.drawable.ic_toolbar_logo

    override val toolbarDisabledTextColor: Int
        get() = R.color.grey_500

    override val cursorColorForHome: Int
        get() = R.color.themeColor1

    override val cursorColor: Int
        get() = R.color.themeColor1

    override val editTextTextColor: Int
        get() = R.color.white

    /**
     * notificationBackground, like the account colours further down, is a dedicated colour
     * resource rather than a palette shade, so its value is changed in the colour resources, not
     * here.
     */
    override val notificationBackgroundColor: Int
        get() = R.color.notificationBackground

    override val preferenceTitleTextColor: Int
        get() = R.color.themeColor1

    override val preferenceTextColor: Int
        get() = R.color.white

    override val preferenceSummaryTextColor: Int
        get() = R.color.grey_500

    override val productDetailsSerieTextColor: Int
        get() = R.color.white

    override val productDetailsPlayButtonTextColor: Int
        get() = R.color.white

    override val productDetailsTransparentBackgroundPlayButtonTextColor: Int
        get() = R.color.white

    override val switchCheckedColor: Int
        get() = R.color.themeColor1

    override val switchUncheckedColor: Int
        get() = R.color.grey_500

    override val newsDetailChannelTitleTextColor: Int
        get() = R.color.themeColor1

    override val newsDetailChannelTitleIconColor: Int
        get() = R.color.themeColor1

    override val newsDetailDateTextColor: Int
        get() = R.color.grey_500

    override val newsDetailAuthorTextColor: Int
        get() = R.color.grey_500

    override val newsDetailButtonColor: Int
        get() = R.color.grey_500

    override val newsDetailButtonCheckedColor: Int
        get() = R.color.themeColor1

    /**
     * News detail is the light screen in this theme: a white newsDetailBackgroundColor with black
     * titles and grey_800 body text. Its dialog goes back to a black background with white default
     * items. Changing the background alone would leave dark text on a dark background.
     */
    override val newsDetailTitleTextColor: Int
        get() = R.color.black

    override val newsDetailContentTextColor: Int
        get() = R.color.grey_800

    override val newsDetailPlayButtonBackgroundColor: Int
        get() = R.color.themeColor1

    override val newsDetailPlayButtonTextColor: Int
        get() = R.color.white

    override val newsDetailDialogDefaultColor: Int
        get() = R.color.white

    override val newsDetailDialogFeatureColor: Int
        get() = R.color.themeColor1

    override val newsDetailDialogBackgroundColor: Int
        get() = R.color.black

    override val newsDetailBackgroundColor: Int
        get() = R.color.white

    override val newsItemChannelColor: Int
        get() = R.color.grey_500

    override val newsItemTitleTextColor: Int
        get() = R.color.white

    override val newsItemButtonColor: Int
        get() = R.color.grey_500

    /**
     * green_A200 marks the checked state for news items and for my-products items, and it also
     * colours the download progress. These three change together whenever that resource changes.
     */
    override val newsItemCheckedButtonColor: Int
        get() = R.color.green_A200

    override val newsListNewNewsBackgroundColor: Int
        get() = R.color.themeColor1

    override val badgeBackgroundColor: Int
        get() = R.color.themeColor1

    override val badgeTextColor: Int
        get() = R.color.white

    override val myProductsItemBackgroundColor: Int
        get() = R.color.grey_900

    override val myProductsCardBackgroundColor: Int
        get() = R.color.grey_900

    override val myProductsItemButtonColor: Int
        get() = R.color.grey_500

    override val myProductsItemCheckedButtonColor: Int
        get() = R.color.green_A200

    override val myProductsFilterBackgroundColor: Int
        get() = R.color.grey_900

    override val myProductsSerchTermsEditTextColor: Int
        get() = R.color.grey_500

    override val myProductsFilterButtonColor: Int
        get() = R.color.grey_500

    override val myProductsDownloadProgressColor: Int
        get() = R.color.green_A200

    override val newsManageChannelTitleTextColor: Int
        get() = R.color.white

    override val newsManageChannelItemTitleTextColor: Int
        get() = R.color.white

    override val newsManageChannelItemIconColor: Int
        get() = R.color.white

    override val newsManageChannelItemCheckedButtonColor: Int
        get() = R.color.white

    override val newsManageChannelItemButtonColor: Int
        get() = R.color.grey_500

    override val newsChannelItemBackgroundColor: Int
        get() = R.color.grey_900

    override val newsManageChannelButtonTextColor: Int
        get() = R.color.white

    override val myProductsItemInfiniteProgressBarColor: Int
        get() = R.color.grey_400

    /**
     * myProductsShadowEffectColor equals listBackgroundColor (grey_900), and
     * myProductsShadowEffectColorBlack equals containerBackgroundColor (black).
     */
    override val myProductsShadowEffectColor: Int
        get() = R.color.grey_900

    override val myProductsShadowEffectColorBlack: Int
        get() = R.color.black

    override val productsDetailColorBackGround: Int
        get() = R.color.black

    override val searchTextColor: Int
        get() = R.color.white

    override val searchBackgroundColor: Int
        get() = R.color.grey_900

    override val categoryItemBackgroundColor: Int
        get() = R.color.grey_800

    override val myProductsFilterDialogBackgroundColor: Int
        get() = R.color.grey_800

    override val myProductsFilterDialogTextColor: Int
        get() = R.color.white

    override val navigationBarAndStatusBarColor: Int
        get() = R.color.black

    override val newsListImageBackgroundColor: Int
        get() = R.color.grey_800

    override val featuredButtonSeeMoreTextColor: Int
        get() = R.color.grey_500

    override val searchButtonSeeMoreTextColor: Int
        get() = R.color.grey_500

    /**
     * This is the only Boolean override. It is false here even though toolbarLogoColor is set to
     * white.
     */
    override val paintToolbarLogo: Boolean
        get() = false

    override val accountAppCardBackgroundColor: Int
        get() = R.color.grey_900

    /**
     * The account screen takes its button, background, associate and subscription colours from
     * dedicated account resources. Its subscription caption and the login and sign-up confirm text
     * stay plain white.
     */
    override val accountButtonBackgroundColor: Int
        get() = R.color.accountButtonBackground

    override val accountButtonAssociateBackgroundColor: Int
        get() = R.color.accountAssociateButtonBackground

    override val accountBackgroundColor: Int
        get() = R.color.accountBackground

    override val accountAssociateBackgroundColor: Int
        get() = R.color.accountAssociateBackground

    /**
     * Dark text, because accountAssociateBackground is a light colour even in this theme.
     */
    override val accountAssociateTextColor: Int
        get() = R.color.accountAssociateText

    override val accountSubscriptionBackgroundColor: Int
        get() = R.color.accountSubscriptionBackground

    override val accountSubscriptionCaptionTextColor: Int
        get() = R.color.white

    override val accountLoginConfirmButtonTextColor: Int
        get() = R.color.white

    override val accountSignUpConfirmButtonTextColor: Int
        get() = R.color.white

    override val exchangeProductViewSeeMoreTextColor: Int
        get() = R.color.grey_500

    override val myProductsLibraryLayoutIconColor: Int
        get() = R.color.white

    override val myProductsLibraryLayoutTextColor: Int
        get() = R.color.white

    override val accountCreditSubscriptionColor: Int
        get() = R.color.accountCreditSubscriptionColor

    /**
     * placeholderTextColor and textFieldBackgroundColor are dedicated resources, but the field
     * border below reuses grey_800 from the palette.
     */
    override val placeholderTextColor: Int
        get() = R.color.placeholderTextColor

    override val textFieldBackgroundColor: Int
        get() = R.color.textFieldBackgroundColor

    override val textFieldBorderColor: Int
        get() = R.color.grey_800
}
