/*
 * Builds a Compose-hosted login screen and connects its buttons to email/password, Facebook and
 * Google sign-in, plus marketplace-specific account activation and sign-up links. onCreate runs
 * first and prepares the Facebook callbacks, the Google sign-in client and the activity result
 * launcher. onCreateView then fills the click lambdas and feature flags and hands them, with the
 * view model, to StartLoginPage. Each login path shows a progress dialog and calls
 * CustomerSystemService on the IO dispatcher. It then switches to the main dispatcher to record
 * analytics and either navigate or show an error dialog. onDestroy clears the Facebook callback
 * manager that onCreate set up.
 */
package br.com.brisatia.ubookapp.ui.start.login.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.composables.StartLoginPage
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the login page and owns the sign-in flows whose results arrive through callbacks and
 * coroutines after the UI has been handed off.
 */
class StartLoginFragment : BaseFragment() {
    private val viewModel: StartLoginViewModel by viewModels { viewModelFactory }
    /**
     * The click handlers start as no-ops and are replaced in onCreateView before setContent passes
     * them to StartLoginPage, so the page always receives the real actions.
     */
    private var onClickForgotPassword: () -> Unit = {}
    private var onConfirmButton: () -> Unit = {}
    private var onClickFacebookLogin: () -> Unit = {}
    private var onClickGoogleLogin: () -> Unit = {}
    private var onConfirmActivateAccountButton: () -> Unit = {}
    private var onConfirmSecondaryActivateAccountButton: () -> Unit = {}
    private var onClickSignUp: () -> Unit = {}
    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * fragment is started; it stays null until then, and doGoogleSignIn then does nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Left null when no context was available in onCreate, which turns Google sign-in into a
     * no-op.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * These flags are copied from the marketplace and environment settings each time the view is
     * created and are only read by the composable page.
     */
    private var hasFacebookLogin = false
    private var hasGoogleLogin = false
    private var hasSignup = false
    private var isTelcel = false
    private var isBrisatiaKids = false

    companion object {
        fun newInstance() = StartLoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        onClickForgotPassword = {
            onForgotPassword()
        }

        onConfirmButton = {
            doLogin()
        }

        onClickFacebookLogin = {
            loginFacebook()
        }

        onClickGoogleLogin = {
            googleSigning()
        }

        // Checks run in a fixed order (Telcel, Claro audiobooks, Claro ebooks, Jornais) and the
        // first match wins; in any other environment the button does nothing.
        onConfirmActivateAccountButton = {
            if (isTelcel) {
                // The reference screen carries this fragment's analytics type and name so the
                // external URL opening is attributed to the login screen.
                val mReferenceScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                Utils.openExternalURL(context, "https://portal.shop/index.php/brisatia", mReferenceScreen)
            } else if (EnvironmentHelper.isClaroAudiobooks()) {
                val mReferenceScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                Utils.openExternalURL(context, "https://clarolivrosaudiobooks.claro.com.br/activate", mReferenceScreen)
            } else if (EnvironmentHelper.isClaroEbooks()) {
                val mReferenceScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                Utils.openExternalURL(context, "https://clarolivrosebooks.claro.com.br/activate", mReferenceScreen)
                // inicia a activitdade web view
            } else if (EnvironmentHelper.isBrisatiaJornais()) {
                // The web view URL is the marketplace base URL followed by the Jornais-specific
                // path and the target=app query.
                AppUtil.goToWebViewActivity(context, "", "${MarketplaceHelper.getMarketplaceUrl()}/vivo" + "?target=app")
            }
        }

        // Only the Jornais environment has a secondary activation target; everywhere else this
        // handler is a no-op.
        onConfirmSecondaryActivateAccountButton = {
            if (EnvironmentHelper.isBrisatiaJornais()) {
                AppUtil.goToWebViewActivity(context, "", "${MarketplaceHelper.getMarketplaceUrl()}/partnerIntegration" + "?target=app")
            }
        }

        onClickSignUp = {
            AppUtil.goToHomeSignUpActivity(context)
        }

        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        hasSignup = ApplicationCore.shared().marketplace.hasSignup
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        // Both the kids and the Pequenos Leitores environments are shown with the same kids
        // layout.
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()

        // requireContext is safe here because onCreateView only runs while the fragment is
        // attached.
        val context = requireContext()
        val view = ComposeView(context).apply {
            setContent {
                // AppCompatTheme exposes the AppCompat theme colors and typography to the Compose
                // page.
                AppCompatTheme {
                    StartLoginPage(
                        viewModel,
                        onConfirmButton,
                        onClickForgotPassword,
                        onClickFacebookLogin,
                        onClickGoogleLogin,
                        hasFacebookLogin,
                        hasGoogleLogin,
                        hasSignup,
                        isTelcel,
                        isBrisatiaKids,
                        onConfirmActivateAccountButton,
                        onConfirmSecondaryActivateAccountButton,
                        onClickSignUp
                    )
                }
            }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        // The Facebook callback has to exist before any Facebook login result comes back;
        // setupFacebookLogin returns early when the marketplace has no Facebook login.
        this.setupFacebookLogin() // setup facebook

        // *** SETUP GOOGLE LOGIN ***

        // configura o GoogleSignInClient
        setGoogleSignInClient(context)

        // configura o resultLauncher que recebera o resultado do signin
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task:Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            googleHandleSignInResult(task)
        }
    }

    /**
     * Logs the forgot-password event, then opens the marketplace page in the app's web view.
     */
    private fun onForgotPassword() {
        AppEvents.onForgetPassword()

        // Only a %s placeholder is used, so the locale does not change the output; a base URL B
        // yields "B/forgotPassword/?target=app".
        val url = String.format(
            Locale.getDefault(),
            "%s/forgotPassword/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(context, "", url)
    }

    private fun googleSigning() {
        // google
        doGoogleSignIn()
    }

    /**
     * Fetches the permission scope list from the server first. On success the progress dialog
     * stays up and is hidden later by one of the Facebook callbacks registered in
     * setupFacebookLogin. On failure it is hidden here and an error dialog is shown.
     */
    private fun loginFacebook() {
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val response = CustomerSystemService.getFacebookScope()
            withContext(Dispatchers.Main) {
                if (response.response.success) {
                    // facebook login
                    val permissions = response.list
                    FacebookUtils.logInWithReadPermissions(this@StartLoginFragment, permissions)
                } else {
                    UIUtil.hideProgressDialog()

                    val responseMessage = ResponseUtils.getResponseMessage(response.response, ResponseSourceEnum.FACEBOOK_LOGIN)
                    // The fragment may have detached while the request ran; in that case no dialog
                    // is shown.
                    context?.let {
                        UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), responseMessage)
                    }
                }
            }
        }
    }

    /**
     * Registers three Facebook callbacks for success, error and cancel. Each one first hides the
     * progress dialog opened by loginFacebook, and the success callback passes its token on to the
     * backend login.
     */
    private fun setupFacebookLogin() {
        // check if has facebook login
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // setup facebook
        FacebookUtils.setupCallbackManager(
            { token -> // onSuccess
                UIUtil.hideProgressDialog()
                doFacebookLoginWithAccessToken(token)
            },
            { errorMessage ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(
                    requireContext(),
                    Kite.string.get(R.string.dialog_title),
                    errorMessage
                )
            },
            {  // onCancel
                UIUtil.hideProgressDialog()
            }
        )
    }

    /**
     * A null token ends the flow silently, because the success callback has already hidden the
     * progress dialog.
     */
    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        if (accessToken == null) return

        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()
            val response = CustomerSystemService.loginWithFacebook(accessToken, pushNotificationToken, true)
            withContext(Dispatchers.Main) {
                // If the fragment detached during the request, the result is dropped and nothing
                // is navigated to or shown.
                val ctx = this@StartLoginFragment.context ?: return@withContext
                if (response.response.success) {
                    // analytics
                    AppEvents.onLogin("facebook")
                    AppEvents.onCustomerDataChanged()

                    // A logged-in account that still needs an email is sent to complete its
                    // registration first; every other successful login goes straight to the main
                    // activity.
                    if (CustomerHelper.needUpdateEmail(false)) {
                        AppUtil.goToHomeCompleteRegisterActivity(ctx)
                    } else {
                        AppUtil.goToMainActivity(ctx)
                    }
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(response.response, ResponseSourceEnum.FACEBOOK_LOGIN)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx,
                        Kite.string.get(R.string.dialog_title),
                        responseMessage
                    )
                }
            }
        }
    }

    /**
     * Reads the credentials from the view model's startLogin state. A missing state or missing
     * fields become empty strings, which are still sent to the server.
     */
    private fun doLogin() {
        if (context == null) return
        val userName = viewModel.startLogin.value?.username ?: ""
        val password = viewModel.startLogin.value?.password ?: ""

        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()
            val response = CustomerSystemService.login(userName, password, pushNotificationToken)
            withContext(Dispatchers.Main) {
                val ctx = context ?: return@withContext

                // The dialog is hidden before branching, so every outcome below starts without a
                // progress dialog.
                UIUtil.hideProgressDialog()
                if (response.response.success) {
                    // analytics
                    AppEvents.onLogin("email")
                    AppEvents.onCustomerDataChanged()
                    AppUtil.goToMainActivity(ctx)
                } else if (response.response.message == "wrong_customer_instance_login") {
                    UIUtil.hideProgressDialog()
                    UIUtil.showWrongClusterInstanceAlert(
                        ctx,
                        Kite.string.get(R.string.dialog_title),
                        response.clusterInstanceData.message
                    ) {
                        // The reference screen attributes the opening of that URL to this login
                        // screen for analytics.
                        val mRerenceScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                        Utils.openExternalURL(ctx, response.clusterInstanceData.url, mRerenceScreen)
                    }
                }
                else {
                    val responseMessage = ResponseUtils.getResponseMessage(response.response, ResponseSourceEnum.LOGIN)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx,
                        Kite.string.get(R.string.dialog_title),
                        responseMessage
                    )
                }
            }
        }
    }

    /**
     * Builds options that request an ID token for the app's web client ID, plus the email. A null
     * context leaves the client null, which turns doGoogleSignIn into a no-op.
     */
    private fun setGoogleSignInClient(context: Context?) {

        // Requesting the ID token is what gives the returned account the idToken that
        // doGoogleLoginWithAccessToken sends to the backend.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = if (context != null) GoogleSignIn.getClient(context, googleSignInOptions) else null
    }

    /**
     * Signs out the current Google account first, so the user picks an account again instead of
     * the last one being reused silently. The result then arrives through resultLauncher.
     */
    private fun doGoogleSignIn() {
        // desconecta a conta atual antes do sign in
        googleSignInClient?.signOut()

        // faz a chamada do sign in
        val signInIntent = googleSignInClient?.signInIntent
        // Either a null client or a not-yet-registered launcher makes this call do nothing.
        if (signInIntent != null) {
            resultLauncher?.launch((signInIntent))
        }
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, which moves control to the catch
            // block instead of the backend login.
            val account = completedTask.getResult(ApiException::class.java)
            this.doGoogleLoginWithAccessToken(account.idToken.toString())
        }
        catch (e: ApiException) {
            Logger.e("[StartLoginFragment : googleHandleSignInResult] Login with Google failed with status: ${e.statusCode}")

            // A user cancellation is only logged; every other failure status shows the generic
            // connection error, and only while the fragment still has a context.
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                context?.let {
                    UIUtil.showErrorDialog(
                        it,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.error_generic_connection)
                    )
                }
            }
        }
    }

    /**
     * Follows the Facebook flow: it sends the Google ID token to the backend without a push token
     * and applies the same email check before navigating.
     */
    private fun doGoogleLoginWithAccessToken(accessToken: String?) {
        if (accessToken == null) return

        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val response = CustomerSystemService.loginWithGoogle(accessToken)
            withContext(Dispatchers.Main) {
                val ctx = context ?: return@withContext
                if (response.response.success) {
                    // analytics
                    AppEvents.onLogin("google")
                    AppEvents.onCustomerDataChanged()

                    if (CustomerHelper.needUpdateEmail(false)) {
                        AppUtil.goToHomeCompleteRegisterActivity(ctx)
                    } else {
                        AppUtil.goToMainActivity(ctx)
                    }
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(response.response, ResponseSourceEnum.GOOGLE_LOGIN)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        ctx,
                        Kite.string.get(R.string.dialog_title),
                        responseMessage
                    )
                }
            }
        }
    }

    /**
     * Releases the Facebook callback manager set up in onCreate, before the fragment itself is
     * torn down.
     */
    override fun onDestroy() {
        FacebookUtils.clearCallbackManager()
        super.onDestroy()

    }


}
