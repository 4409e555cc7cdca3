/*
 * Runs the login screen, which offers username/password, Facebook and Google sign-in. Each path
 * shows a progress dialog, calls CustomerSystemService on the IO dispatcher, then switches to the
 * main dispatcher to open the main screen, open the complete-register screen or show an error
 * dialog. createAll looks up the views, registers the Facebook callback and builds the Google
 * client, all before any button can be tapped. Both social logins come back through
 * onActivityResult: the Google request code is handled here, and any other code is forwarded to
 * the Facebook callback manager. Marketplace flags from ApplicationCore decide whether the
 * sign-up, Facebook, Google and "or" views are shown.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceLoginWithGoogleData
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brisatia.helper.CustomerHelper

/**
 * Takes no arguments; all choices about which controls appear are read from
 * ApplicationCore.shared().marketplace when the view is created.
 */
class HomeLoginFragment : BaseFragment() {
    companion object {
        fun newInstance() = HomeLoginFragment()
    }

    //******************************************************************************
    // Google
    //******************************************************************************

    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Request code passed to startActivityForResult in doGoogleSignIn and compared in
     * onActivityResult; any result with a different code goes to the Facebook callback manager
     * instead.
     */
    private var RC_SIGN_IN = 9001

    //******************************************************************************
    // Facebook
    //******************************************************************************

    private var callbackManager: CallbackManager? = null

    //******************************************************************************
    // Objects
    //******************************************************************************

    private var btConfirm: Button? = null
    /**
     * View references stay null until createAll assigns them, and every later use goes through a
     * safe call.
     */
    private var btFacebookLogin: Button? = null
    private var btForgotPassword: Button? = null
    private var btGoogleLogin: Button? = null
    private var btSignUp: Button? = null
    private var edPassword: EditText? = null
    private var edUsername: EditText? = null
    private var tvCarrierMessage: TextView? = null
    private var tvTitleSignUp: TextView? = null
    private var tvOr: TextView? = null

    //******************************************************************************
    // Overrides / Implements
    //******************************************************************************

    override fun getFragmentLayout() = R.layout.fragment_home_login

    override fun createAll(view: View) {
        super.createAll(view)

        // UI
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        // Runs before the Facebook button gets its listener, so the callback is registered before
        // a login can start; when the marketplace has no Facebook login, callbackManager stays
        // null and onActivityResult skips forwarding.
        setupFacebookLogin()

        // Objects
        this.edUsername = view.findViewById(R.id.edUsername)
        this.edPassword = view.findViewById(R.id.edPassword)

        // Both fields take their cursor color from the current theme's home cursor color, looked
        // up through Kite.
        edUsername?.let {
            UIUtil.setCursorDrawableColor(
                it,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome)
            )
        }

        edPassword?.let {
            UIUtil.setCursorDrawableColor(
                it,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome)
            )
        }

        // Buttons
        this.btFacebookLogin = view.findViewById(R.id.btFacebookLogin)
        (this.btFacebookLogin)?.setOnClickListener(object : View.OnClickListener {
            // Starts the Facebook flow in two steps: first fetch the permission scope from the
            // server, then hand it to LoginManager.
            override fun onClick(view: View) {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_progress_processing)
                )

                // Add event
                AppEvents.onStartLoginFacebook()

                // The scope request runs off the main thread; the dialog is closed on the main
                // thread before the SDK screen opens, and the SDK result later reaches the
                // callback registered in setupFacebookLogin through onActivityResult.
                launch(Dispatchers.IO) {
                    // Get data
                    val data = CustomerSystemService.getFacebookScope()

                    // Main thread
                    withContext(Dispatchers.Main) {
                        // Stop progress
                        UIUtil.hideProgressDialog()

                        // On a failed scope request the dialog is simply closed and no message is
                        // shown; activity is checked because the fragment may have been detached
                        // while the request ran.
                        if (data.response.success) {
                            activity?.let {
                                LoginManager.getInstance().logInWithReadPermissions(
                                    it, data.list
                                )
                            }
                        }
                    }
                }
            }
        })

        // Email/password login is started only from this button.
        this.btConfirm = view.findViewById(R.id.btConfirm)
        (this.btConfirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                doLogin()
            }
        })

        // The label is parsed as HTML, so markup in the string resource is rendered rather than
        // shown as text.
        this.btForgotPassword = view.findViewById(R.id.btForgotPassword)
        (this.btForgotPassword)?.setText(
            Html.fromHtml(Kite.string.get(R.string.button_forgot_password)), TextView.BufferType.SPANNABLE
        )
        (this.btForgotPassword)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Builds the reset page address by appending a fixed path to the marketplace URL;
                // for a base B the result is B/forgotPassword/?target=app. The locale does not
                // change the output because only %s is used.
                val url = String.format(
                    Locale.getDefault(),
                    "%s/forgotPassword/?target=app",
                    MarketplaceHelper.getMarketplaceUrl()
                )

                AppUtil.goToWebViewActivity(
                    context,
                    Kite.string.get(R.string.title_activity_forgot_password),
                    url
                )
            }

        })

        // Sign up
        this.btSignUp = view.findViewById(R.id.btSignUp)
        this.tvTitleSignUp = view.findViewById(R.id.tvTitleSignUp)

        // Sign-up title and button are shown or hidden together; the click listener is only
        // attached when the marketplace allows sign-up.
        btSignUp?.let {
            val marketplace = ApplicationCore.shared().marketplace

            if (marketplace.hasSignup) {
                // show
                tvTitleSignUp?.visibility = View.VISIBLE
                it.visibility = View.VISIBLE

                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtil.goToHomeSignUpActivity(context)
                    }
                })
            } else {
                tvTitleSignUp?.visibility = View.GONE
                it.visibility = View.GONE
            }
        }

        // Looked up here so hideSocialButtonAndTextIfNeed can hide the separator text.
        tvOr = view.findViewById(R.id.tvOr)

        // Carrier
        this.tvCarrierMessage = view.findViewById(R.id.tvCarrierMessage)
        (this.tvCarrierMessage)?.setText(
            Html.fromHtml(Kite.string.get(R.string.home_login_fixed_message_for_carrier)),
            TextView.BufferType.SPANNABLE
        )

        //
        // Google
        //
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        context?.let {
            // With a context, the client uses the options above, including an ID token request for
            // the web client ID that doGoogleLoginWithAccessToken later sends to the server.
            googleSignInClient = GoogleSignIn.getClient(it, gso)
        } ?: run {
            // Without a context the client is left null.
            googleSignInClient = null
        }

        this.btGoogleLogin = view.findViewById(R.id.btGoogleLogin)
        // Records the start event, then launches the Google account picker.
        this.btGoogleLogin?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Add event
                    AppEvents.onStartLoginGoogle()

                    // Start login
                    doGoogleSignIn()
                }
            })
        }

        //
        // Hide social button and text if need
        //
        hideSocialButtonAndTextIfNeed()
    }

    /**
     * Hide social button and text if need
     */
    private fun hideSocialButtonAndTextIfNeed() {
        // Each social button is hidden on its own marketplace flag, and the "or" text only when
        // both are off; e.g. Facebook off and Google on hides only the Facebook button.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            this.btFacebookLogin?.visibility = View.GONE
        }

        if (!ApplicationCore.shared().marketplace.hasGoogleLogin) {
            this.btGoogleLogin?.visibility = View.GONE
        }

        if (!ApplicationCore.shared().marketplace.hasFacebookLogin && !ApplicationCore.shared().marketplace.hasGoogleLogin) {
            this.tvOr?.visibility = View.GONE
        }
    }

    /**
     * Setup Facebook Login
     */
    private fun setupFacebookLogin() {
        // Returns early, so callbackManager remains null when Facebook login is disabled.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // The manager is what onActivityResult forwards non-Google results to; without it the
        // callback below would never fire.
        callbackManager = CallbackManager.Factory.create()

        callbackManager?.let {
            LoginManager.getInstance().registerCallback(
                it,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // The SDK token is passed on to the server login; the dialog opened by the
                        // button is closed first, and the next method opens a new one.
                        val accessToken = loginResult.accessToken.token
                        UIUtil.hideProgressDialog()
                        doFacebookLoginWithAccessToken(accessToken)
                    }

                    // A cancelled login closes the dialog and shows nothing.
                    override fun onCancel() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onError(error: FacebookException) {
                        UIUtil.hideProgressDialog()
                        // Shows the SDK's localized message in an error dialog with an empty
                        // dismiss action.
                        error?.let {
                            UIUtil.showErrorDialog(
                                context!!,
                                Kite.string.get(R.string.dialog_title),
                                it.localizedMessage
                            ) { }
                        }
                    }
                }
            )
        }
    }

    /**
     * Exchanges a Facebook access token for a session; a null token returns at once without
     * showing a dialog.
     */
    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        if (accessToken == null) return

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_progress_processing)
        )

        // The push notification token is read on the IO dispatcher and sent with the Facebook
        // token in the same login request.
        launch(Dispatchers.IO) {
            // Get push notification token
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()

            // Get data
            val data = CustomerSystemService.loginWithFacebook(
                accessToken,
                pushNotificationToken,
                true
            )

            // Main thread
            withContext(Dispatchers.Main) {
                // Context is re-read on the main thread because the fragment may have been
                // detached during the request; if it has been, the result is dropped.
                context?.let { context ->
                    if (data.response.success) {
                        AppEvents.onLogin("facebook")
                        AppEvents.onCustomerDataChanged()

                        // After a successful social login the user may be sent to complete
                        // registration instead of the main screen, depending on
                        // CustomerHelper.needUpdateEmail.
                        if (CustomerHelper.needUpdateEmail(false)) {
                            AppUtil.goToHomeCompleteRegisterActivity(context)
                        } else {
                            AppUtil.goToMainActivity(context)
                        }
                    } else {
                        // The failure text is chosen by ResponseUtils from the response and the
                        // FACEBOOK_LOGIN source.
                        val responseMessage = ResponseUtils.getResponseMessage(
                            data.response, ResponseSourceEnum.FACEBOOK_LOGIN
                        )

                        // Hide progress
                        UIUtil.hideProgressDialog()

                        UIUtil.showErrorDialog(
                            context,
                            Kite.string.get(R.string.dialog_title), responseMessage
                        ) { }
                    }
                }
            }
        }
    }

    /**
     * Do login
     */
    private fun doLogin() {
        // Does nothing when the fragment has no context, so no dialog or request is started.
        if (context != null) {
            // Field contents are sent as typed, including empty strings; if a view is null, the
            // safe call yields null and toString turns it into the text "null".
            val username = edUsername?.text.toString()
            val password = edPassword?.text.toString()

            AppEvents.onStartLogin()

            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_progress_processing)
            )

            // Username, password and push token are sent together in one login call on the IO
            // dispatcher.
            launch(Dispatchers.IO) {
                // Get push notification token
                val pushDeviceToken = SharedDataHelper.getPushNotificationToken()

                // Get data
                val data = CustomerSystemService.login(
                    username,
                    password,
                    pushDeviceToken
                )

                // Main thread
                withContext(Dispatchers.Main) {
                    // The dialog is closed before branching, so both outcomes start with no
                    // progress shown.
                    context?.let { context ->
                        UIUtil.hideProgressDialog()

                        // Unlike the social logins, email login always goes to the main screen and
                        // skips the email-update check.
                        if (data.response.success) {
                            AppEvents.onLogin("email")
                            AppEvents.onCustomerDataChanged()
                            AppUtil.goToMainActivity(context)
                        } else {
                            // The LOGIN source selects the messages ResponseUtils uses for this
                            // flow.
                            val responseMessage = ResponseUtils.getResponseMessage(
                                data.response, ResponseSourceEnum.LOGIN
                            )

                            // Hide progress
                            UIUtil.hideProgressDialog()

                            UIUtil.showErrorDialog(
                                context, Kite.string.get(R.string.dialog_title),
                                responseMessage
                            ) { }
                        }
                    }
                }
            }
        }
    }

    //******************************************************************************
    // Google
    //******************************************************************************

    private fun doGoogleSignIn(): Unit {
        // logout before new login
        googleSignInClient?.signOut()

        // Start google sign in
        startActivityForResult(googleSignInClient!!.signInIntent, RC_SIGN_IN)
    }

    /**
     * Routes activity results: the Google request code is handled here; anything else goes to the
     * Facebook manager when one exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // The task is built from the returned intent; its getResult throws ApiException when
            // sign-in failed or was cancelled.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleHandleSignInResult(task)

        } else if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Turns the picker result into a server login; on ApiException only the status code is logged
     * and the user sees no message.
     */
    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount =
                completedTask.getResult(ApiException::class.java)

            // The ID token, requested through requestIdToken in createAll, is converted to a
            // string and sent as the credential.
            this.doGoogleLoginWithAccessToken(account.idToken.toString())

        } catch (ex: ApiException) {
            // ApiException has the status code but not human-readable status message. You can use:
            // GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode())
            // For default messages.
            Logger.e("[HomeLoginFragment : googleHandleSignInResult] Login with Google failed with status: " + ex.statusCode)
        }
    }

    /**
     * Same shape as the Facebook login: a null token returns before any dialog, and the request
     * runs on the IO dispatcher.
     */
    private fun doGoogleLoginWithAccessToken(accessToken: String?) {
        if (accessToken == null) return

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_progress_processing)
        )

        // Only the token is sent here; unlike the other two logins, no push notification token is
        // passed.
        launch(Dispatchers.IO) {
            val data: CustomerSystemServiceLoginWithGoogleData =
                CustomerSystemService.loginWithGoogle(accessToken)

            // Main thread
            withContext(Dispatchers.Main) {
                // Skips all handling if the fragment lost its context while the request ran.
                context?.let { context ->
                    if (data.response.success) {
                        AppEvents.onLogin("google")
                        AppEvents.onCustomerDataChanged()

                        // Same post-login routing as Facebook: complete registration when
                        // CustomerHelper.needUpdateEmail(false) is true, otherwise the main
                        // screen.
                        if (CustomerHelper.needUpdateEmail(false)) {
                            AppUtil.goToHomeCompleteRegisterActivity(context)
                        } else {
                            AppUtil.goToMainActivity(context)
                        }
                    } else {
                        // GOOGLE_LOGIN selects the message set ResponseUtils uses for Google
                        // failures.
                        val responseMessage = ResponseUtils.getResponseMessage(
                            data.response, ResponseSourceEnum.GOOGLE_LOGIN
                        )

                        // Hide progress
                        UIUtil.hideProgressDialog()

                        UIUtil.showErrorDialog(
                            context,
                            Kite.string.get(R.string.dialog_title), responseMessage
                        ) { }
                    }
                }
            }
        }
    }

}
