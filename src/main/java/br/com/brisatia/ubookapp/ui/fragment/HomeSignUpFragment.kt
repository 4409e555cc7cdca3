/*
 * A sign-up screen that registers a customer by one of three routes: the email form, Facebook or
 * Google. On success it opens the main activity; on failure it shows an error dialog. createAll
 * binds every view and wires the listeners. The Facebook and Google routes both hand control to
 * another screen and come back through onActivityResult, which sends the result either to the
 * Google handler or to the Facebook CallbackManager. Each backend call runs on Dispatchers.IO,
 * then switches to Dispatchers.Main and touches the UI only if the fragment still has a context.
 * Marketplace flags decide whether the social buttons are shown and whether the Facebook callback
 * is registered.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.CompoundButtonCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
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

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Views are held in nullable fields and filled in createAll, so every later use goes through a
 * safe call; the remaining overrides only supply the layout, the analytics screen name and the
 * background color.
 */
class HomeSignUpFragment : BaseFragment() {

    private var btLogin: Button? = null
    private var btConfirm: Button? = null
    private var btFacebookLogin: Button? = null
    private var btGoogleLogin: Button? = null

    private var edNickname: EditText? = null
    private var edUsername: EditText? = null
    private var edPassword: EditText? = null
    private var edPasswordConfirm: EditText? = null

    private var tvOr: TextView? = null
    private var tvTerms: TextView? = null
    private var tvPrivacyPolicy: TextView? = null

    private var ckAcceptTerms: CheckBox? = null
    /**
     * Mirrors the terms checkbox through the click listener set in createAll; doSignUp reads the
     * checkbox itself, not this field.
     */
    var isChecked: Boolean = false

    /**
     * Created only when the marketplace offers Facebook login; otherwise it stays null and the
     * forwarding in onActivityResult does nothing.
     */
    private var callbackManager: CallbackManager? = null

    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * The request code given to startActivityForResult for Google sign-in; onActivityResult
     * compares against it to tell the Google result apart from any other result.
     */
    private var RC_SIGN_IN: Int = 9001

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        // components
        btLogin = view.findViewById(R.id.btLogin)
        btConfirm = view.findViewById(R.id.btConfirm)
        btFacebookLogin = view.findViewById(R.id.btFacebookLogin)
        btGoogleLogin = view.findViewById(R.id.btGoogleLogin)

        edNickname = view.findViewById(R.id.edNickname)
        edUsername = view.findViewById(R.id.edUsername)
        edPassword = view.findViewById(R.id.edPassword)
        edPasswordConfirm = view.findViewById(R.id.edPasswordConfirm)

        tvOr = view.findViewById(R.id.tvOr)
        ckAcceptTerms = view.findViewById(R.id.ckAcceptTerms)

        // setups
        setupFacebookLogin()

        // Each of the four inputs gets the same cursor color, taken from cursorColorForHome of the
        // current theme and resolved through Kite.color.
        edNickname?.let {
            UIUtil.setCursorDrawableColor(
                it,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome)
            )
        }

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

        edPasswordConfirm?.let {
            UIUtil.setCursorDrawableColor(
                it,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome)
            )
        }

        ckAcceptTerms?.let {
            CompoundButtonCompat.setButtonTintList(
                it, ColorStateList.valueOf(
                    Kite.color.get(
                        R.color.white
                    )
                )
            )

            // The CheckBox has already toggled itself by the time this runs; the listener then
            // flips the field and writes it back to the box. Starting from false/false, one click
            // leaves both true and the next leaves both false, so the two stay in step.
            it.setOnClickListener {
                if (isChecked) {
                    isChecked = false
                    ckAcceptTerms?.isChecked = false
                } else {
                    isChecked = true
                    ckAcceptTerms?.isChecked = true
                }
            }
        }

        btConfirm?.setOnClickListener {
            doSignUp()
        }

        btLogin?.let {
            // The label is parsed from an HTML string resource and set as spannable, so markup in
            // that resource is shown as styled text instead of raw tags.
            it.setText(
                Html.fromHtml(Kite.string.get(R.string.button_already_customer)),
                TextView.BufferType.SPANNABLE
            )
            it.setOnClickListener {
                AppUtil.goToHomeLoginActivity(context)
            }
        }

        btFacebookLogin?.setOnClickListener {
            AppEvents.onStartRegisterFacebook()

            // The Facebook read-permission list comes from the backend on the IO dispatcher. Only
            // when the response succeeds and the fragment still has an activity does LoginManager
            // start the login with that list. An unsuccessful response ends here without a dialog.
            launch(Dispatchers.IO) {
                val data = CustomerSystemService.getFacebookScope()

                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()

                    // check response
                    if (data.response.success) {
                        if (activity != null) {
                            LoginManager.getInstance()
                                .logInWithReadPermissions(activity!!, data.list)
                        }
                    }
                }
            }
        }

        // configure Google Sign In
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // Stays null when the fragment has no context; doGoogleSignIn dereferences it with !!.
        googleSignInClient = context?.let { GoogleSignIn.getClient(it, gso) }

        btGoogleLogin = view.findViewById(R.id.btGoogleLogin)

        btGoogleLogin?.setOnClickListener {
            AppEvents.onStartRegisterGoogle()
            doGoogleSignIn()
        }

        // The casts to TextView make the view types explicit at the point where the click
        // listeners are attached.
        tvTerms = view.findViewById(R.id.tvTerms) as TextView
        tvTerms?.setOnClickListener {
            onTermsClick()
        }

        tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy) as TextView
        tvPrivacyPolicy?.setOnClickListener {
            onPrivacyClick()
        }

        // Runs after all listeners are set, so any hidden button already has its listener, but the
        // user cannot reach it.
        hideSocialButtonAndTextIfNeed()
    }

    /**
     * Builds the URL as the marketplace base followed by "/termosDeUso/?target=app". For a base of
     * "<base>", the result is "<base>/termosDeUso/?target=app", which opens in the in-app web
     * view.
     */
    private fun onTermsClick() {
        val url = String.format(
            Locale.getDefault(),
            "%s/termosDeUso/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )

        AppUtil.goToWebViewActivity(
            context,
            Kite.string.get(R.string.title_activity_terms_of_use),
            url
        )
    }

    /**
     * Same pattern as onTermsClick, with the "/privacidade/?target=app" path and the
     * privacy-policy title.
     */
    private fun onPrivacyClick() {
        val url = String.format(
            Locale.getDefault(),
            "%s/privacidade/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )

        AppUtil.goToWebViewActivity(
            context,
            Kite.string.get(R.string.title_activity_privacy_policy),
            url
        )
    }

    /**
     * Each social button is hidden on its own flag. The "or" separator disappears only when both
     * flags are false; if either social login is enabled, it stays visible.
     */
    private fun hideSocialButtonAndTextIfNeed() {
        // configuration if need to hide or show buttons
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            btFacebookLogin?.visibility = View.GONE
        }

        if (!ApplicationCore.shared().marketplace.hasGoogleLogin) {
            btGoogleLogin?.visibility = View.GONE
        }

        if (!ApplicationCore.shared().marketplace.hasFacebookLogin &&
            !ApplicationCore.shared().marketplace.hasGoogleLogin
        ) {
            tvOr?.visibility = View.GONE
        }
    }

    /**
     * Returning early leaves callbackManager null, so Facebook results are neither registered nor
     * forwarded for marketplaces without Facebook login.
     */
    private fun setupFacebookLogin() {
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // configure callback
        callbackManager = CallbackManager.Factory.create()

        callbackManager?.let {
            LoginManager.getInstance()
                .registerCallback(it, object : FacebookCallback<LoginResult> {
                    // Hides any open dialog before doFacebookSignUpWithAccessToken shows its own
                    // processing dialog for the backend call.
                    override fun onSuccess(loginResult: LoginResult) {
                        val accessToken = loginResult.accessToken.token
                        UIUtil.hideProgressDialog()
                        doFacebookSignUpWithAccessToken(accessToken)
                    }

                    override fun onCancel() {
                        UIUtil.hideProgressDialog()
                    }

                    // Shows the SDK's localized message; context!! assumes the fragment is still
                    // attached when the SDK reports the error.
                    override fun onError(error: FacebookException) {
                        UIUtil.hideProgressDialog()
                        error?.let {
                            UIUtil.showErrorDialog(
                                context!!,
                                Kite.string.get(R.string.dialog_title),
                                it.localizedMessage
                            ) {}
                        }
                    }
                })
        }
    }

    /**
     * A null token returns immediately, with no dialog and no request.
     */
    private fun doFacebookSignUpWithAccessToken(accessToken: String?) {
        if (accessToken != null) {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_progress_processing)
            )

            launch(Dispatchers.IO) {
                // The stored push-notification token is read on the IO dispatcher and sent with
                // the Facebook token.
                val pushNotificationToken = SharedDataHelper.getPushNotificationToken()

                val data = CustomerSystemService.loginWithFacebook(
                    accessToken,
                    pushNotificationToken,
                    false
                )

                withContext(Dispatchers.Main) {
                    // If the fragment has lost its context by the time the response arrives, the
                    // whole block is skipped, including hiding the progress dialog.
                    context?.let { it2 ->
                        UIUtil.hideProgressDialog()

                        // check response
                        if (data.response.success) {
                            // On success it logs the "facebook" registration event, signals
                            // changed customer data, then moves to the main activity, in that
                            // order.
                            AppEvents.onRegister("facebook")
                            AppEvents.onCustomerDataChanged()
                            AppUtil.goToMainActivity(it2)
                        } else {
                            // The message is resolved with FACEBOOK_LOGIN as its source, so
                            // ResponseUtils can word it for this route.
                            val message = ResponseUtils.getResponseMessage(
                                data.response,
                                ResponseSourceEnum.FACEBOOK_LOGIN
                            )

                            UIUtil.hideProgressDialog()
                            UIUtil.showErrorDialog(
                                it2,
                                Kite.string.get(R.string.dialog_title),
                                message
                            ) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the form as typed, with no checks in this method. The backend response alone decides
     * success, and its message is what the user sees on failure.
     */
    private fun doSignUp() {
        AppEvents.onStartRegister()

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_progress_processing)
        )

        // The field text is read on the main thread before the coroutine starts, so the IO block
        // never touches a view.
        val nickname = edNickname?.text.toString()
        val username = edUsername?.text.toString()
        val password = edPassword?.text.toString()
        val passwordConfirm = edPasswordConfirm?.text.toString()
        // Nullable when the checkbox view is missing; the signup call passes false in that case.
        val acceptTerms = ckAcceptTerms?.isChecked

        launch(Dispatchers.IO) {
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()

            val data = CustomerSystemService.signup(
                nickname,
                username,
                password,
                passwordConfirm,
                pushNotificationToken,
                acceptTerms ?: false
            )

            withContext(Dispatchers.Main) {
                context?.let { it ->
                    UIUtil.hideProgressDialog()

                    // check response
                    if (data.response.success) {
                        AppEvents.onRegister("email")
                        AppEvents.onCustomerDataChanged()
                        AppUtil.goToMainActivity(it)
                    } else {
                        // Unlike the social routes, no source is passed, so the default message
                        // lookup of ResponseUtils applies.
                        val message = ResponseUtils.getResponseMessage(data.response)

                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(
                            it,
                            Kite.string.get(R.string.dialog_title),
                            message
                        ) {}
                    }
                }
            }
        }
    }

    /**
     * Signing out first clears the last chosen Google account, so the account chooser is offered
     * again, rather than silently reusing that account.
     */
    private fun doGoogleSignIn() {
        googleSignInClient?.signOut()
        startActivityForResult(googleSignInClient!!.signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The Google request code goes to the Google handler. Every other code is passed to the
        // Facebook CallbackManager, which is null, and does nothing, when Facebook login is off.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleHandleSignInResult(task)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. The exception is only
     * logged with its status code, and the user sees no dialog.
     */
    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            doGoogleLoginWithAccessToken(account.idToken.toString())
        } catch (e: ApiException) {
            Logger.e("[HomeSignUpFragment : googleHandleSignInResult] failed " + e.statusCode)
        }
    }

    /**
     * The Google ID token is sent alone, with no push-notification token, unlike the email and
     * Facebook routes.
     */
    private fun doGoogleLoginWithAccessToken(accessToken: String?) {
        if (accessToken != null) {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_progress_processing)
            )

            launch(Dispatchers.IO) {
                val data = CustomerSystemService.loginWithGoogle(accessToken)

                withContext(Dispatchers.Main) {
                    // The progress dialog is hidden only in the failure branch; the success branch
                    // goes straight to the main activity.
                    context?.let { it2 ->
                        // check response
                        if (data.response.success) {
                            AppEvents.onRegister("google")
                            AppEvents.onCustomerDataChanged()
                            AppUtil.goToMainActivity(it2)
                        } else {
                            val message = ResponseUtils.getResponseMessage(
                                data.response,
                                ResponseSourceEnum.GOOGLE_LOGIN
                            )

                            UIUtil.hideProgressDialog()
                            UIUtil.showErrorDialog(
                                it2,
                                Kite.string.get(R.string.dialog_title),
                                message
                            ) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout inflated for this screen.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_home_signup
    }

    /**
     * Screen name reported to analytics for this fragment.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Home - Cadastro"
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.black
    }

    companion object {
        /**
         * Factory with no arguments; the fragment reads everything it needs from its views and
         * shared singletons.
         */
        fun newInstance(): HomeSignUpFragment {
            return HomeSignUpFragment()
        }
    }
}
