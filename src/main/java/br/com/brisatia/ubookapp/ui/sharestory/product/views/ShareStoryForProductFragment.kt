/*
 * Shows a Compose screen for sharing a product, and optionally one of its chapters, as a story on
 * a chosen social network, then hands the result to an external app. `newInstance` packs the
 * network, product and chapter into the fragment arguments, and `onGetArguments` copies them into
 * the view model. `onViewCreated` sets the orientation flag and starts collecting the view model's
 * `sharingData` flow. Each emitted status shows a progress dialog or an error dialog, or on
 * success records an analytics event and launches the returned intent. Visibility and
 * configuration changes are passed on to the view model.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.composables.ScreenShareStoryForProduct
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductSharingData
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceProduct
import java.io.Serializable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ShareStoryForProductFragment : BaseFragment() {
    companion object {
        /**
         * The chapter may be null, in which case nothing is found under "chapter" on read-back and
         * the view model's chapter is left as it was. The keys used here must match the ones read
         * in `onGetArguments`.
         */
        fun newInstance(
            socialNetwork: ShareSocialNetwork,
            product: Product,
            chapter: ProductChapter?
        ): ShareStoryForProductFragment {
            val fragment = ShareStoryForProductFragment()
            val arguments = Bundle()
            arguments.putSerializable("social-network", socialNetwork)
            arguments.putParcelable("product", product)
            arguments.putParcelable("chapter", chapter)
            fragment.arguments = arguments
            return fragment
        }
    }

    private val viewModel: ShareStoryForProductViewModel by viewModels { viewModelFactory }

    /**
     * Each value is assigned only when it is present and has the expected type, so a missing or
     * mismatched argument leaves the view model's existing property untouched rather than
     * throwing.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The typed Bundle getters are only available from API 33 on
        val product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>("product") as? Product
        }
        product?.apply {
            viewModel.product = this
        }

        val chapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("chapter", ProductChapter::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>("chapter") as? ProductChapter
        }
        chapter?.apply {
            viewModel.chapter = this
        }

        val socialNetwork = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("social-network", ShareSocialNetwork::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable("social-network") as? ShareSocialNetwork
        }
        socialNetwork?.apply {
            viewModel.socialNetwork = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The close action goes through the activity's back-press dispatcher, so it
                    // behaves exactly like a system back press, including any registered
                    // callbacks.
                    ScreenShareStoryForProduct(
                        viewModel = viewModel,
                        onSharePressed = { item ->
                            viewModel.onSharePressed(item)
                        },
                        onClosePressed = {
                            requireActivity().onBackPressedDispatcher.onBackPressed()
                        }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Orientation comes from the application's shared app data rather than from this view's
        // configuration. It is set again in `onConfigurationChanged` so the screen follows
        // rotation.
        viewModel.isLandscape.value = Application.instance.appData.isLandscapeOrientation

        initObservers()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        viewModel.isLandscape.value = Application.instance.appData.isLandscapeOrientation
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        viewModel.onFragmentNotVisible()
    }

    /**
     * Collection is bound to the fragment's `lifecycleScope`, so it runs until the fragment is
     * destroyed, and each call to this method adds another collector.
     */
    private fun initObservers() {
        viewModel.sharingData
            .onEach { value ->
                updateSharingData(value)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * `LOAD_START` opens the progress dialog, and both `LOAD_ERROR` and `LOAD_SUCCESS` close it.
     * Any other status is ignored, so the dialog stays as it was.
     */
    private fun updateSharingData(value: ShareStoryForProductSharingData) {
        when (value.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                UIUtil.showProgressDialog(requireContext())
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), value.errorMessage)
                return
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                // The analytics event is sent before the dialog is hidden and before the intent is
                // checked, so it is recorded even when no app can handle the intent.
                AppEvents.onStoriesShareComplete(
                    refProduct = with(viewModel.product) {
                        ReferenceProduct(
                            catalogId,
                            catalogType,
                            title,
                            analyticsCategoryName,
                            analyticsSubcategoryName,
                            catalogPlus
                        )
                    },
                    storiesChannel = when {
                        // Only these two networks map to a channel name. For example, any other
                        // `ShareSocialNetwork` value is reported with an empty channel string.
                        viewModel.socialNetwork == ShareSocialNetwork.FACEBOOK -> "facebook"
                        viewModel.socialNetwork == ShareSocialNetwork.INSTAGRAM -> "instagram"
                        else -> ""
                    },
                    storiesType = "product",
                    storiesBackground = value.storiesBackground ?: ""
                )

                UIUtil.hideProgressDialog()

                // A null intent ends the flow here with the dialog already hidden. Otherwise
                // `resolveActivity` checks that some installed app can handle the intent, and when
                // none can, the user sees the "external application is not installed" error.
                value.intent?.let { intent ->
                    if (activity?.packageManager?.resolveActivity(intent, 0) != null) {
                        // The intent is started on the activity with request code 0, so any result
                        // is delivered to the activity and not to this fragment.
                        activity?.startActivityForResult(intent, 0)
                    } else {
                        UIUtil.showErrorDialog(
                            requireContext(),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.error_generic_external_application_is_not_installed)
                        )
                    }
                }
            }
            else -> {
                // Nothing to do here
            }
        }
    }

    /**
     * Fixed names that identify this screen in analytics.
     */
    override fun getScreenNameForAnalytics(): String = "Share Story"

    override fun getScreenTypeForAnalytics(): String = "share-story-for-product"
}
