/*
 * Runs a sign-up screen with an email and password form, Facebook and Google login, and links to
 * the terms, privacy and other pages. onCreate registers the Facebook callbacks, builds the Google
 * client and registers the activity-result launcher, and onCreateView stores the screen actions in
 * fields and passes them, with the view model state, to the Compose page. Each server call runs on
 * the IO dispatcher and switches to the main thread to navigate or show an error dialog. On
 * success, each call fires register and customer-changed events and opens the main activity. A
 * Google result goes from the launcher callback to googleHandleSignInResult, then to
 * doGoogleLoginWithAccessToken.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.composables.StartSignUpPage
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class StartSignUpFragment : BaseFragment() {
    override fun getScreenNameForAnalytics() = "Home - Cadastro"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)
        setupFacebookLogin()
        // If context is null here the client stays null, and doGoogleSignIn then does nothing.
        setGoogleSignInClient(context)
        // The launcher is registered in onCreate so it exists before any tap can call
        // doGoogleSignIn. The callback turns the returned intent data into a sign-in Task and
        // passes it on for the token exchange.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            googleHandleSignInResult(task)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The state is read as a StateFlow, so the page is drawn only once the view model holds a
        // non-null sign-up state.
        val startSignUpFlow = viewModel.startSignUp.asStateFlow()
        // The lambdas are stored in fields before the ComposeView is built, so the page receives
        // these actions and not the empty defaults.
        onToggleAcceptance = { this.viewModel.toggleAcceptance() }
        onClickUseTerms = { onTermsClick() }
        onClickPrivacyPolicy = { onPrivacyClick() }
        onConfirmButton = { doSignUp() }
        onConfirmTelcelButton = {
            val screen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
            Utils.openExternalURL(context, "https://telco-store.example/index.php/app", screen)
        }
        onClickAlreadyCustomerLogin = { AppUtil.goToHomeLoginActivity(context) }
        onClickFacebookLogin = { startFacebook() }
        onClickGoogleLogin = { doGoogleSignIn() }
        // These flags are read once per view creation, so the page does not see later changes
        // until the view is created again.
        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    val state = startSignUpFlow.collectAsState().value
                    // While the state is null nothing is drawn, so the confirm button cannot
                    // trigger doSignUp before a state exists.
                    if (state != null) {
                        StartSignUpPage(
                            viewModel = this@StartSignUpFragment.viewModel,
                            startSignUp = state,
                            acceptance = this@StartSignUpFragment.viewModel.acceptance.collectAsState().value,
                            onToggleAcceptance = onToggleAcceptance,
                            onClickUseTerms = onClickUseTerms,
                            onClickPrivacyPolicy = onClickPrivacyPolicy,
                            onConfirmButton = onConfirmButton,
                            onClickFacebookLogin = onClickFacebookLogin,
                            onClickGoogleLogin = onClickGoogleLogin,
                            hasFacebookLogin = hasFacebookLogin,
                            hasGoogleLogin = hasGoogleLogin,
                            isTelcel = isTelcel,
                            isBrisatiaKids = isBrisatiaKids,
                            onClickTelcelButton = onConfirmTelcelButton,
                            onClickAlreadyCustomerLogin = onClickAlreadyCustomerLogin
                        )
                    }
                }
            }
        }
    }

    /**
     * The view model is scoped to this fragment and is built lazily through viewModelFactory.
     */
    private val viewModel: StartSignUpViewModel by viewModels { viewModelFactory }
    /**
     * Stays null when onCreate had no context.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Set in onCreate and used only by doGoogleSignIn.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    // Screen callbacks; the real actions are assigned in onCreateView
    private var onToggleAcceptance: () -> Unit = {}
    private var onClickUseTerms: () -> Unit = {}
    private var onClickPrivacyPolicy: () -> Unit = {}
    private var onConfirmButton: () -> Unit = {}
    private var onConfirmTelcelButton: () -> Unit = {}
    private var onClickAlreadyCustomerLogin: () -> Unit = {}
    private var onClickFacebookLogin: () -> Unit = {}
    private var onClickGoogleLogin: () -> Unit = {}
    private var hasFacebookLogin: Boolean = false
    private var hasGoogleLogin: Boolean = false
    private var isTelcel: Boolean = false
    /**
     * Holds true when either of the two environment checks in onCreateView passes.
     */
    var isBrisatiaKids: Boolean = false

    private fun onTermsClick() {
        val termsUrl = String.format(
            Locale.getDefault(), "%s/termosDeUso/?target=app", MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(context, "", termsUrl)
    }

    private fun onPrivacyClick() {
        // Built the same way as the terms URL, but with the privacy path.
        val pricacyUrl = String.format(
            Locale.getDefault(), "%s/privacidade/?target=app", MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(context, "", pricacyUrl)
    }

    private fun startFacebook() {
        // Fetches the permission list first. Only a successful response starts the Facebook login
        // with those read permissions. On failure, the only visible effect is hiding the progress
        // dialog.
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.getFacebookScope()

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                if (data.response.success) {
                    val permissionList = data.list
                    FacebookUtils.logInWithReadPermissions(this@StartSignUpFragment, permissionList)
                }
            }
        }
    }

    private fun setupFacebookLogin() {
        // Without Facebook login in the marketplace, no callbacks are registered and the method
        // returns at once.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // Takes three callbacks: one gets the access token, one gets an error message shown in a
        // dialog, and the third only hides the progress dialog.
        FacebookUtils.setupCallbackManager(
            { accessToken ->
                UIUtil.hideProgressDialog()
                doFacebookSignUpWithAccessToken(accessToken)
            },
            { error ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(
                    requireContext(), Kite.string.get(R.string.dialog_title), error
                )
            },
            { UIUtil.hideProgressDialog() }
        )
    }

    private fun doFacebookSignUpWithAccessToken(accessToken: String?) {
        // A null token ends the flow before any dialog or request.
        if (accessToken == null) return
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val pushToken = SharedDataHelper.getPushNotificationToken()
            // The third argument is passed as false on this sign-up path.
            val data = CustomerSystemService.loginWithFacebook(accessToken, pushToken, false)

            withContext(Dispatchers.Main) {
                // A null context means the fragment is no longer attached, so the result is
                // dropped without further UI work.
                val ctx = context ?: return@withContext

                UIUtil.hideProgressDialog()
                if (data.response.success) {
                    AppEvents.onRegister("facebook")
                    AppEvents.onCustomerDataChanged()
                    AppUtil.goToMainActivity(ctx)
                } else {
                    // The message is looked up with the Facebook-login source, while the email
                    // path uses the lookup without a source.
                    val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.FACEBOOK_LOGIN)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx, Kite.string.get(R.string.dialog_title), responseMessage
                    )
                }
            }
        }
    }

    private fun doSignUp() {
        UIUtil.showProgressDialog(context)

        // The form values are read on the main thread before the coroutine starts, so the request
        // uses the values at tap time. The non-null assertions rely on the state check in
        // onCreateView.
        val nickname = viewModel.startSignUp.value!!.nickname
        val username = viewModel.startSignUp.value!!.username
        val password = viewModel.startSignUp.value!!.password
        val passwordConfirm = viewModel.startSignUp.value!!.passwordConfirm
        // The cast needs the acceptance value to be a non-null Boolean.
        val termsAccepted = viewModel.acceptance.value as Boolean

        launch(Dispatchers.IO) {
            // The push token is read on the IO thread and sent with the sign-up, so the server
            // receives it with the new account.
            val pushToken = SharedDataHelper.getPushNotificationToken()
            val data =
                CustomerSystemService.signup(
                    nickname, username, password,
                    passwordConfirm, pushToken, termsAccepted
                )

            withContext(Dispatchers.Main) {
                val ctx = context ?: return@withContext

                UIUtil.hideProgressDialog()
                if (data.response.success) {
                    AppEvents.onRegister("email")
                    AppEvents.onCustomerDataChanged()
                    AppUtil.goToMainActivity(ctx)
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(data.response)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx, Kite.string.get(R.string.dialog_title), responseMessage
                    )
                }
            }
        }
    }

    private fun setGoogleSignInClient(context: Context?) {
        // Asks for an ID token for the configured web client ID and for the email address. The ID
        // token is what doGoogleLoginWithAccessToken sends to the server.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = if (context != null) GoogleSignIn.getClient(context, gso) else null
    }

    private fun doGoogleSignIn() {
        // Signing out first makes the account chooser appear again instead of reusing the account
        // that last signed in.
        googleSignInClient?.signOut()
        val signInIntent = googleSignInClient?.signInIntent
        // With no client or no launcher, the tap has no effect.
        if (signInIntent != null) {
            resultLauncher?.launch(signInIntent)
        }
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in did not succeed. That case is only logged
            // with its status code, and no dialog is shown.
            val account = completedTask.getResult(ApiException::class.java)
            val token = account.idToken.toString()
            doGoogleLoginWithAccessToken(token)
        } catch (e: ApiException) {
            Logger.e("[StartSignUpFragment : googleHandleSignInResult] failed " + e.statusCode)
        }
    }

    private fun doGoogleLoginWithAccessToken(accessToken: String) {
        // An empty token ends the flow before the progress dialog is shown.
        if (accessToken.isEmpty()) {
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithGoogle(accessToken)

            withContext(Dispatchers.Main) {
                // A null context means the fragment is no longer attached, so the result is
                // dropped.
                val ctx = context ?: return@withContext

                if (data.response.success) {
                    AppEvents.onRegister("google")
                    AppEvents.onCustomerDataChanged()
                    AppUtil.goToMainActivity(ctx)
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.GOOGLE_LOGIN)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx, Kite.string.get(R.string.dialog_title), responseMessage
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Clears the manager set up in onCreate before the fragment is destroyed.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }

    companion object {
        /**
         * Takes no arguments; the screen gets its state from the view model and its flags from
         * app-wide helpers.
         */
        fun newInstance(): StartSignUpFragment {
            return StartSignUpFragment()
        }
    }
}
