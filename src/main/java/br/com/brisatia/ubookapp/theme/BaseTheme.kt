/*
 * Declares what every app theme must supply: a string id plus one abstract property per themed
 * part of the UI. Nearly all of them are Int values that the shown subclass answers with Android
 * resource ids (R.color or R.drawable), not ready ARGB colours. Callers read a property from the
 * current theme and resolve it, as ThemeUtils does with Kite.color for textColor. Nothing here has
 * a default, so adding a property forces every subclass to override it before the code compiles.
 */
package br.com.brisatia.ubookapp.theme

abstract class BaseTheme {

    /**
     * ThemeUtils.setCurrentTheme compares against this key and saves it through SharedDataHelper.
     * Keep it unique and stable: the first theme with a matching id wins, and a saved id that no
     * longer matches falls back to the first theme in the list.
     */
    abstract val id: String

    /**
     * These Int values are resource ids, not colours. DarkTheme returns R.color.grey_900 here, for
     * example, so a caller must resolve the id (Kite.color[...] in ThemeUtils) before passing it
     * to a setter that expects an ARGB int.
     */
    abstract val listBackgroundColor: Int
    abstract val listDividerColor: Int

    abstract val toolbarBackgroundColor: Int
    abstract val toolbarIconColor: Int
    abstract val toolbarIconMoveColor: Int
    abstract val toolbarTextColor: Int
    abstract val toolbarDisabledTextColor: Int

    abstract val featuredProductListBackgroundColor: Int
    abstract val favoritesOptionsBackgroundColor: Int
    abstract val favoritesOptionsButtonColor: Int

    abstract val recommendedProductListTextColor: Int

    abstract val searchTextColor: Int
    abstract val searchBackgroundColor: Int

    abstract val pageIndicatorBackgroundColor: Int
    abstract val pageIndicatorTextColor: Int
    abstract val pageIndicatorSelectedIndicatorColor: Int
    abstract val pageIndicatorDividerColor: Int

    /**
     * tabDetailBackgroundColor is kept separate from tabBackgroundColor. DarkTheme makes the
     * detail tabs transparent while the plain tab bar is black.
     */
    abstract val tabBackgroundColor: Int
    abstract val tabDetailBackgroundColor: Int
    abstract val tabIndicatorColor: Int
    abstract val tabTextColor: Int
    abstract val tabTextEnableColor: Int

    abstract val bottomBarBackground: Int
    /**
     * Although it sits among colours, this is a drawable id. DarkTheme returns
     * R.drawable.logo_bottom_bar_player.
     */
    abstract val bottomBarLogo: Int
    abstract val bottomBarActiveItemColor: Int
    abstract val bottomBarDefaultItemColor: Int
    abstract val bottomBarBadgeTextColor: Int

    abstract val accountAppCardBackgroundColor: Int
    abstract val accountAppCardOpenButtonColor: Int
    abstract val accountOptionItemIconColor: Int
    abstract val accountOptionItemTextColor: Int

    /**
     * This is a drawable id, like productDetailsToolbarLogo and bottomBarLogo, so it cannot be
     * resolved as a colour.
     */
    abstract val toolbarLogo: Int

    /**
     * This is the only Boolean in the set. DarkTheme returns false.
     */
    abstract val paintToolbarLogo: Boolean

    abstract val containerBackgroundColor: Int

    abstract val iconColor: Int

    abstract val textColor: Int
    abstract val subtitleTextColor: Int

    abstract val placeholderTextColor: Int

    abstract val menuIconColor: Int

    abstract val viewIconColor: Int
    abstract val viewTextColor: Int

    abstract val stickerIconColor: Int

    abstract val toolbarLogoColor: Int

    abstract val loadingAnimationColor: Int

    abstract val snackbarBackgroundColor: Int

    /**
     * It is one of three cursor colours, with cursorColor and cursorColorForHome. DarkTheme uses
     * white here but themeColor1 for the other two, so an edit field placed on the toolbar takes
     * this one.
     */
    abstract val cursorColorForToolbar: Int

    abstract val segmentedGroupCheckedTextColor: Int
    abstract val segmentedGroupTintColor: Int

    abstract val productDetailsChapterTextColor: Int
    abstract val productDetailsPlayButtonTextColor: Int
    abstract val productDetailsTransparentBackgroundPlayButtonTextColor: Int
    abstract val productDetailsToolbarLogo: Int
    abstract val productDetailsSerieTextColor: Int

    abstract val productsDetailColorBackGround: Int
    abstract val myProductsShadowEffectColorBlack: Int
    abstract val myProductsShadowEffectColor: Int
    abstract val myProductsItemInfiniteProgressBarColor: Int
    abstract val myProductsDownloadProgressColor: Int
    abstract val myProductsItemCheckedButtonColor: Int
    abstract val myProductsItemButtonColor: Int
    abstract val myProductsCardBackgroundColor: Int
    abstract val myProductsItemBackgroundColor: Int
    abstract val myProductsFilterButtonColor: Int
    abstract val myProductsSerchTermsEditTextColor: Int
    abstract val myProductsFilterBackgroundColor: Int

    abstract val readMoreColor: Int

    abstract val checkboxColor: Int

    abstract val progressBarColor: Int

    abstract val cursorColor: Int
    abstract val cursorColorForHome: Int
    abstract val editTextTextColor: Int

    abstract val notificationBackgroundColor: Int

    abstract val preferenceTitleTextColor: Int
    abstract val preferenceTextColor: Int
    abstract val preferenceSummaryTextColor: Int

    abstract val switchCheckedColor: Int
    abstract val switchUncheckedColor: Int

    /**
     * DarkTheme gives this group a white background with black title and grey_800 body text. The
     * members of the group have to be chosen as a set so the text keeps its contrast.
     */
    abstract val newsDetailChannelTitleTextColor: Int
    abstract val newsDetailChannelTitleIconColor: Int
    abstract val newsDetailDateTextColor: Int
    abstract val newsDetailAuthorTextColor: Int
    abstract val newsDetailButtonColor: Int
    abstract val newsDetailButtonCheckedColor: Int
    abstract val newsDetailTitleTextColor: Int
    abstract val newsDetailContentTextColor: Int
    abstract val newsDetailPlayButtonBackgroundColor: Int
    abstract val newsDetailPlayButtonTextColor: Int
    abstract val newsDetailDialogFeatureColor: Int
    abstract val newsDetailDialogDefaultColor: Int
    abstract val newsDetailDialogBackgroundColor: Int
    abstract val newsDetailBackgroundColor: Int

    abstract val categoryItemBackgroundColor: Int
    abstract val searchButtonSeeMoreTextColor: Int
    abstract val featuredButtonSeeMoreTextColor: Int
    abstract val exchangeProductViewSeeMoreTextColor: Int

    abstract val newsChannelItemBackgroundColor: Int
    abstract val newsManageChannelButtonTextColor: Int
    abstract val newsManageChannelItemTitleTextColor: Int
    abstract val newsManageChannelItemIconColor: Int
    abstract val newsManageChannelItemCheckedButtonColor: Int
    abstract val newsManageChannelItemButtonColor: Int
    abstract val newsManageChannelTitleTextColor: Int

    abstract val newsItemChannelColor: Int
    abstract val newsItemTitleTextColor: Int
    abstract val newsItemButtonColor: Int
    abstract val newsItemCheckedButtonColor: Int
    abstract val newsListNewNewsBackgroundColor: Int
    abstract val newsListImageBackgroundColor: Int

    abstract val accountBackgroundColor: Int
    abstract val accountAssociateBackgroundColor: Int
    /**
     * Text drawn on accountAssociateBackgroundColor, so the two must be changed together.
     */
    abstract val accountAssociateTextColor: Int
    abstract val accountSubscriptionBackgroundColor: Int
    abstract val accountSubscriptionCaptionTextColor: Int
    abstract val accountLoginConfirmButtonTextColor: Int
    abstract val accountSignUpConfirmButtonTextColor: Int
    abstract val accountCreditSubscriptionColor: Int
    abstract val accountButtonBackgroundColor: Int
    abstract val accountButtonAssociateBackgroundColor: Int

    abstract val myProductsFilterDialogTextColor: Int
    abstract val myProductsFilterDialogBackgroundColor: Int
    abstract val myProductsLibraryLayoutIconColor: Int
    abstract val myProductsLibraryLayoutTextColor: Int

    abstract val badgeBackgroundColor: Int
    abstract val badgeTextColor: Int

    abstract val navigationBarAndStatusBarColor: Int

    abstract val stickerBackgroundColor: Int
    abstract val stickerBorderColor: Int

    abstract val buttonBackgroundColor: Int
    abstract val buttonTextColor: Int

    abstract val textFieldBackgroundColor: Int
    abstract val textFieldBorderColor: Int
}
