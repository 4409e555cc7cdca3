/*
 * Lets the signed-in customer link or unlink Facebook and Google accounts and keeps the two
 * association rows in step with the customer record held in ApplicationCore. onCreate registers
 * the Google result launcher. createAll binds the rows, installs the Facebook callbacks and builds
 * the Google client. onLoadNewData draws the buttons and then refreshes customer data. Every add
 * or remove call runs on Dispatchers.IO and switches to Main for the follow-up. On success it
 * hides the progress dialog, calls reloadUserData and setupAll. On failure it hides the dialog and
 * shows an error built by ResponseUtils.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssociateAccountFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and puts nothing in the fragment's arguments bundle.
         */
        fun newInstance() =
            AssociateAccountFragment()
    }

    private var btSettings: ImageButton? = null

    private var llFacebookAssociation: LinearLayout? = null
    private var llGoogleAssociation: LinearLayout? = null
    private var tvDisassociateFacebook: TextView? = null
    private var tvDisassociateGoogle: TextView? = null
    private var associateFacebookLinearLayout: LinearLayout? = null
    private var associateGoogleLinearLayout: LinearLayout? = null

    /**
     * Stays null until onCreate registers it; while it is null, doGoogleSignIn launches nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Built in createAll only when the fragment has a context; while it is null, doGoogleSignIn
     * returns without opening the account picker.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_associate_account

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup Toolbar
        setupToolbar(R.string.title_account)
        showCompanyLogoOnToolbar()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        // Looks up the same two association rows again by id and applies their transparency and
        // theme tint.
        setupAssociateButton(view)
    }

    /**
     * Binds the views that setupButtons toggles. Facebook callbacks are installed here, before any
     * login can start, so a login result always has a handler.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        btSettings = view.findViewById(R.id.btSettings)
        llFacebookAssociation = view.findViewById(R.id.llFacebookAssociation)
        llGoogleAssociation = view.findViewById(R.id.llGoogleAssociation)
        tvDisassociateFacebook = view.findViewById(R.id.tvDisassociateFacebook)
        tvDisassociateGoogle = view.findViewById(R.id.tvDisassociateGoogle)

        btSettings = view.findViewById(R.id.btSettings)

        setupFacebookLogin()

        // Setup Background Theme
        view.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color.get(
                    Application.instance.appData.currentTheme.accountBackgroundColor
                ),
                PorterDuff.Mode.DST_ATOP
            )

        // To connect an app to the Google Sign-In service, we create an instance of GSOO (GoogleSignInOptions)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // To build a Google Sign-In client, we call getClient() with the GSOO we created
        context?.let { googleSignInClient = GoogleSignIn.getClient(it, gso) }
    }

    /**
     * Draws the buttons right away from whatever customer data ApplicationCore already holds. It
     * then redraws once reloadUserData brings fresh data.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        setupAll()
        reloadUserData()
    }

    /**
     * Fetches customer data on IO and fires onCustomerDataChanged whether or not the fetch
     * succeeded. On Main it redraws the buttons only on success; a failure is just logged.
     */
    fun reloadUserData() {
        launch(Dispatchers.IO) {
            // Faz a atualização dos dados do cliente
            val getDataResponse = CustomerSystemService.getData()
            AppEvents.onCustomerDataChanged()

            withContext(Dispatchers.Main) {
                if (getDataResponse.response.success) {
                    Logger.d("[AssociateAccountFragment : reloadUserData] Dados do usuário obtidos com sucesso")
                    setupAll()
                } else {
                    Logger.d("[AssociateAccountFragment : reloadUserData] Error ao obter dados do usuário")
                }

                // Runs after both outcomes, so remoteDataLoadState ends up NOT_LOADED even when
                // the fetch succeeded.
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
        }
    }

    /**
     * Reads marketplace flags and customer state at call time. Calling it again replaces the click
     * listeners, because setOnClickListener keeps only the last one.
     */
    private fun setupButtons() {
        // Se o Marketplace não possui o botão do Facebook, ocultamos o botão
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            llFacebookAssociation?.visibility = View.GONE
        }

        if (!ApplicationCore.shared().marketplace.hasGoogleLogin) {
            llGoogleAssociation?.visibility = View.GONE
        }

        // Se o usuário não está associado ao Facebook -> Facebook-Association Button
        val hasFacebook = ApplicationCore.shared().customer.facebookId.isNullOrEmpty()
        if (hasFacebook) {
            tvDisassociateFacebook?.visibility = View.GONE
        } else {
            tvDisassociateFacebook?.visibility = View.VISIBLE
        }

        // Se o usuário não está associado ao Google -> Google-Association Button
        val hasGoogle = ApplicationCore.shared().customer.hasGoogle
        if (!hasGoogle) {
            tvDisassociateGoogle?.visibility = View.GONE
        } else {
            tvDisassociateGoogle?.visibility = View.VISIBLE
        }

        // The click re-reads facebookId instead of reusing the value above, so a reload that
        // finished after setupButtons ran still picks login or removal correctly.
        llFacebookAssociation?.setOnClickListener {
            // Caso o campo Facebook da ApplicationCore necessária seja um valor nulo ou em branco o
            // usuário NÃO possui login via Facebook
            if (ApplicationCore.shared().customer.facebookId.isNullOrEmpty()) {
                doFacebookLogin()
            } else {
                // Caso não possua uma valor nulo ou em branco
                // ele já possui uma associação com o Facebook
                removeFacebookAssociation()
            }
        }

        // Same click-time check as Facebook, but driven by the customer's hasGoogle flag rather
        // than a stored id.
        llGoogleAssociation?.setOnClickListener {
            // Caso o usuário 'NÃO' possua associação com o Google, iniciamos o login;
            // caso contrário removemos a associação
            if (!ApplicationCore.shared().customer.hasGoogle) {
                doGoogleSignIn()
            } else {
                removeGoogleAssociation()
            }
        }
    }

    /*---------------------------------------------
    Sessão do Facebook: Início
    ---------------------------------------------*/
    private fun doFacebookLogin() {
        // Fetches the permission scopes from the server, then passes this fragment and the scope
        // list to FacebookUtils to start login. The outcome comes back through the callbacks
        // installed in setupFacebookLogin. When the scope request fails, the dialog is hidden and
        // nothing else happens.
        launch(Dispatchers.IO) {
            // Obtemos os escopos do Facebook para realizar a associação
            val getFacebookScopeReturn = CustomerSystemService.getFacebookScope()

            withContext(Dispatchers.Main) {
                // Removemos o ProgressDialog
                UIUtil.hideProgressDialog()

                if (getFacebookScopeReturn.response.success) {
                    // Iniciamos a integração com o Facebook realizando o Login
                    FacebookUtils.logInWithReadPermissions(this@AssociateAccountFragment, getFacebookScopeReturn.list)
                }
            }
        }
    }

    private fun setupFacebookLogin() {
        // Without Facebook login in the marketplace, no callbacks are installed. setupButtons also
        // hides the Facebook row, so this login cannot be started.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) return

        // Three callbacks: one gets the access token, one gets an error message, and the third
        // takes nothing. Each one hides the progress dialog first.
        FacebookUtils.setupCallbackManager(
            { accessToken ->
                // Nós removemos o progress dialog que está em exibição
                UIUtil.hideProgressDialog()

                doFacebookLoginWithAccessToken(accessToken)
            },
            { error ->
                // Removemos o ProgressDialog
                UIUtil.hideProgressDialog()

                UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), error)
            },
            {
                // Removemos o ProgressDialog
                UIUtil.hideProgressDialog()
            })
    }

    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        // A null token ends the flow silently, with no progress dialog and no error message.
        if (accessToken == null) {
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            // Realizamos a associação com o Facebook
            val facebookAddAssociationReturn = CustomerSystemService.facebookAddAssociation(accessToken)

            withContext(Dispatchers.Main) {

                // reloadUserData refreshes in the background while setupAll redraws at once from
                // the cached customer. The buttons are drawn a second time when the reload
                // succeeds.
                if (facebookAddAssociationReturn.response.success) {
                    // Faz a atualização dos dados do cliente
                    reloadUserData()
                    UIUtil.hideProgressDialog()

                    setupAll()

                } else {
                    // The FACEBOOK_LOGIN source tells ResponseUtils which context to use when it
                    // builds the error text from the failed response.
                    val errorMessage = ResponseUtils.getResponseMessage(facebookAddAssociationReturn.response, ResponseSourceEnum.FACEBOOK_LOGIN)
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), errorMessage)
                }
            }
        }
    }

    /**
     * Runs when the row is clicked while a facebookId is present. The server call clears the link,
     * and the follow-up matches the add flow.
     */
    private fun removeFacebookAssociation() {
        UIUtil.showProgressDialog(activity)

        launch(Dispatchers.IO) {
            val facebookRemoveAssociationReturn = CustomerSystemService.facebookRemoveAssociation()

            withContext(Dispatchers.Main) {

                if (facebookRemoveAssociationReturn.response.success) {
                    UIUtil.hideProgressDialog()
                    // Faz a atualização dos dados do cliente
                    reloadUserData()

                    setupAll()
                } else {
                    val errorMessage = ResponseUtils.getResponseMessage(facebookRemoveAssociationReturn.response, ResponseSourceEnum.FACEBOOK_LOGIN)
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), errorMessage)
                }
            }
        }
    }
    /*---------------------------------------------
    Sessão do Facebook: Final
    ---------------------------------------------*/

    /*---------------------------------------------
    Sessão do Google: Início
    ---------------------------------------------*/
    override fun onCreate(savedInstanceState: Bundle?) {
        // registerForActivityResult has to be called before the fragment is started, so the
        // launcher is registered here instead of in the click handler.
        super.onCreate(savedInstanceState)
        // Registra o Callback após o envio de intenção para realizar a autenticação com o Google
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                googleHandleSignInResult(task)
            }
    }

    private fun doGoogleSignIn() {
        // Essa parte serve para exibir a opção de qual conta usar (login) quando se clicar
        googleSignInClient?.signOut()
        // Abrindo nova Intent para Autenticação do Google
        val resultIntent: Intent = googleSignInClient?.signInIntent ?: return

        // Utilizando o result launcher para envio de intent
        resultLauncher?.launch(resultIntent)
    }

    /**
     * Only ApiException is caught. It is logged, and the user sees no dialog for a cancelled or
     * failed Google sign-in.
     */
    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount = completedTask.getResult(ApiException::class.java)

            // The account's ID token is converted with toString before it goes to the association
            // call.
            doGoogleLoginWithAccessToken(account.idToken.toString())
        } catch (e: ApiException) {
            Logger.e("[AssociateAccountFragment : googleHandleSignInResult] ApiException: $e")
        }
    }

    /**
     * Sends the Google ID token to the server to create the link, then refreshes or reports an
     * error just like the Facebook add flow.
     */
    private fun doGoogleLoginWithAccessToken(idToken: String) {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            // Realizamos a associação com o Google
            val googleAddAssociationReturn = CustomerSystemService.googleAddAssociation(idToken)

            withContext(Dispatchers.Main) {
                // If the fragment no longer has a context when the response arrives, the whole
                // follow-up block is skipped.
                context?.let {
                    if (googleAddAssociationReturn.response.success) {
                        reloadUserData()
                        UIUtil.hideProgressDialog()

                        setupAll()
                    } else {
                        val errorMessage = ResponseUtils.getResponseMessage(googleAddAssociationReturn.response, ResponseSourceEnum.GOOGLE_LOGIN)
                        UIUtil.hideProgressDialog()

                        UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), errorMessage)
                    }
                }
            }
        }
    }

    private fun removeGoogleAssociation() {
        // Passes the hosting activity, not the context, to the progress dialog, the same as
        // removeFacebookAssociation.
        UIUtil.showProgressDialog(activity)

        launch(Dispatchers.IO) {
            val googleRemoveAssociationReturn = CustomerSystemService.googleRemoveAssociation()

            withContext(Dispatchers.Main) {

                // On success the dialog is hidden before reloadUserData, which is the reverse of
                // the add flows; the two steps do not depend on each other.
                if (googleRemoveAssociationReturn.response.success) {
                    UIUtil.hideProgressDialog()
                    // Update customer data
                    reloadUserData()
                    // Update info screen on success
                    setupAll()
                } else {
                    // GOOGLE_LOGIN makes ResponseUtils build the message for the Google context.
                    val errorMessage = ResponseUtils.getResponseMessage(googleRemoveAssociationReturn.response, ResponseSourceEnum.GOOGLE_LOGIN)
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), errorMessage)
                }
            }
        }
    }
    /*---------------------------------------------
    Sessão do Google: Final
    ---------------------------------------------*/

    private fun setupAssociateButton(view: View) {
        // These ids are the same rows bound in createAll, so both pairs of fields point at the
        // same two views.
        associateFacebookLinearLayout = view.findViewById(R.id.llFacebookAssociation)
        associateGoogleLinearLayout = view.findViewById(R.id.llGoogleAssociation)

        // Alpha 80 out of 255 shows the backgrounds at about 31% opacity. The isBrisatiaKids
        // environment skips this and keeps them as drawn.
        if (!EnvironmentHelper.isBrisatiaKids()) {
            associateGoogleLinearLayout?.background?.alpha = 80
            associateFacebookLinearLayout?.background?.alpha = 80
        }

        // Uses the same DST_ATOP tinting as the page background, with the theme's
        // association-button colour applied to both rows.
        associateGoogleLinearLayout?.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color.get(
                    Application.instance.appData.currentTheme.accountButtonAssociateBackgroundColor
                ),
                PorterDuff.Mode.DST_ATOP
            )

        associateFacebookLinearLayout?.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color.get(
                    Application.instance.appData.currentTheme.accountButtonAssociateBackgroundColor
                ),
                PorterDuff.Mode.DST_ATOP
            )
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * The single redraw entry point, called after every association change and after customer data
     * is reloaded. It only delegates to setupButtons.
     */
    fun setupAll() {
        Logger.d("[AssociateAccountFragment : setupAll] Updating all components")
        setupButtons()
    }

    override fun onBackPressed(): Boolean {
        // Back handling is left to UIUtil, which receives this fragment.
        return UIUtil.dismissCheckingParent(this)
    }

    /**
     * Clears the Facebook callbacks before the base class destroys the fragment;
     * setupFacebookLogin installed them in createAll.
     */
    override fun onDestroy() {
        // Removemos o funcionamento do LoginManager
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }
}
