/*
 * Shows one intro slide page, with its title, subtitle and background image, plus buttons for
 * signup, login and marketplace selection, drawn in Compose. newInstance puts the three slide
 * values into the arguments bundle, and onCreateView reads them back. onCreateView also resolves
 * the marketplace icon and title by resource name from the shared core and sets the fields that
 * StartScreenContent receives. All fields are filled before setContent runs, so the composables
 * see values from the latest view creation.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.start.intro.composables.ScreenBackgroundImages
import br.com.brisatia.ubookapp.ui.start.intro.composables.StartScreenContent
import br.com.brisatia.ubookapp.utils.AppUtil
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

class StartIntroSlidePageFragment : Fragment() {
    private var titleText = ""
    private var subtitle = ""
    private var backgroundImage = 0
    private var onClickSignup: () -> Unit = {}
    private var onClickLogin: () -> Unit = {}
    private var onClickMarketplace: () -> Unit = {}
    private var marketplaceVisibility = false
    private var signupVisibility = false
    private var isBrisatiaKids = false

    companion object {
        /**
         * The keys "title", "subtitle" and "background" must match the ones read in onCreateView.
         * Values kept in arguments are restored when the system recreates the fragment.
         */
        fun newInstance(title: String, subtitle: String, background: Int): StartIntroSlidePageFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putInt("background", background)
            val fragment = StartIntroSlidePageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        titleText = arguments?.getString("title")?: ""
        subtitle = arguments?.getString("subtitle")?: ""
        // If arguments is null, the background falls back to 0. A missing key also gives 0 from
        // Bundle.getInt.
        backgroundImage  = arguments?.getInt("background")?: 0
        // These lambdas read the fragment's context when the button is clicked, not when
        // onCreateView runs.
        onClickSignup = { AppUtil.goToHomeSignUpActivity(context) }
        onClickLogin = { AppUtil.goToHomeLoginActivity(context) }
        onClickMarketplace = { AppUtil.goToMarketplaceListActivity(context) }
        // Builds the resource name from the marketplace field: an imageResource of "x" looks up
        // drawable "ic_marketplace_x". getIdentifier returns 0 when no resource has that name.
        val marketplaceImageResource = Application.getInstance().resources.getIdentifier("ic_marketplace_${ApplicationCore.shared().marketplace.imageResource}", "drawable", Application.getInstance().packageName)
        val marketplaceTitle = Application.getInstance().resources.getIdentifier("marketplace_title_${ApplicationCore.shared().marketplace.title}", "string", Application.getInstance().packageName)
        signupVisibility = ApplicationCore.shared().marketplace.hasSignup
        val marketplaces = ApplicationCore.shared().marketplaceList
        // The marketplace option is shown only when there are at least two marketplaces; with one
        // or none it stays hidden.
        marketplaceVisibility = marketplaces.size > 1
        // Both Brisatia Kids and Pequenos Leitores builds take the kids layout.
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    ScreenBackgroundImages(backgroundImage)
                    // ScreenBackgroundImages is emitted before this content inside the same theme
                    // block.
                    StartScreenContent(
                        title = titleText,
                        subtitle = subtitle,
                        marketplaceTitleId = marketplaceTitle,
                        marketplaceIcon = marketplaceImageResource,
                        signupButtonIsVisible = signupVisibility,
                        marketplaceIsVisible = marketplaceVisibility,
                        isBrisatiaKids = isBrisatiaKids,
                        onClickSignup = onClickSignup,
                        onClickLogin = onClickLogin,
                        onClickMarketplace = onClickMarketplace,
                    )
                }
            }
        }
    }
}
