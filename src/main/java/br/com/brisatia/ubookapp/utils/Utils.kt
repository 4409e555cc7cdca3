/*
 * Holds app-wide helpers with no state of their own, grouped around a few flows. Network checks
 * combine the active connection with the user's Wi-Fi settings to decide on downloads and
 * autoplay. Share helpers build marketplace links, add tracking parameters only in one
 * environment, and pass the links to the system chooser. A popup dialog hosts a WebView that loads
 * a URL by GET or posts the customer token. A device report is written to a private file that the
 * support e-mail later attaches through a FileProvider, so writeTxtFile has to run before
 * sendEmailWithIssue. Most members read global singletons such as Application.instance and
 * ApplicationCore.shared(), so they can only run after those singletons are set up.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.share.views.ShareFragment
import br.com.brisatia.ubookapp.web.WebAppInterface

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.jvm.JvmStatic
import kotlin.math.abs

object Utils {

    /**
     * The value is recomputed on every read. Above API R it counts the connection as up only when
     * the active network has a cellular, Wi-Fi or Ethernet transport. Before that it uses the
     * older NetworkInfo.isConnected.
     */
    val isNetworkAvailable: Boolean get() {
        val connected: Boolean
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val connectivityManager = Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nc = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Each check is compared with true, so a null capabilities object, such as when there
            // is no active network, gives false instead of throwing.
            connected = nc?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                || nc?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                || nc?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true

        } else {
            val cm = Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetworkInfo
            connected = activeNetwork != null && activeNetwork.isConnected
        }

        return connected
    }
    /**
     * This is private and read by canDownloadOnAnyNetwork and canAutoPlay. Every read queries
     * ConnectivityManager again, so one call of those methods can ask more than once.
     */
    private val isNetworkWifi: Boolean get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val connectivityManager = Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nc = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return nc?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        } else {
            val activeNetwork = (Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // Before R it compares the active NetworkInfo type with TYPE_WIFI; when there is no
            // active network the result is false.
            return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI
        }
    }

    /**
     * Copies each entry into the Bundle as a String extra, with the Bundle sized to the map. A
     * null map gives an empty Bundle, and null values are stored as null strings rather than
     * skipped.
     */
    fun convertMapToBundle(map: Map<String, String?>?): Bundle {
        val bundle = Bundle(map?.size ?: 0)
        map?.let {
            for((key, value) in it) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    /**
     * Returns without doing anything if product or context is null. When sendEvent is true the
     * share event fires first. If forceDefault is true, or the environment has no custom share,
     * the link goes to the system chooser. Otherwise a ShareFragment opens, which only works when
     * context is a BaseActivity; any other context ends the call with nothing shown.
     */
    fun share(context: Context?, product: Product?, chapter: ProductChapter? = null, forceDefault: Boolean = true, sendEvent: Boolean = true) {
        product ?: return
        context ?: return

        // This analytics snapshot of the product is passed to both share events below.
        val referenceProduct = ReferenceProduct(
            product.catalogId,
            product.catalogType,
            product.title,
            product.analyticsCategoryName,
            product.analyticsSubcategoryName,
            product.catalogPlus
        )

        if(sendEvent) {
            AppEvents.onProductShare(referenceProduct)
        }

        val productUrl = getShareUrlForProduct(product)

        // forceDefault defaults to true, so the custom share sheet is reached only when a caller
        // passes false.
        if(forceDefault || !EnvironmentUtil.useCustomShare()) {
            AppEvents.onShareOthersStart(referenceProduct)

            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, productUrl)
            // createChooser always shows the picker, even if the user set a default app for
            // ACTION_SEND. Kite.string resolves the title resource.
            context.startActivity(Intent.createChooser(intent, Kite.string[R.string.share_intent_title]))

        } else {

            // Only a BaseActivity has the supportFragmentManager that the fragment needs.
            val baseActivity = if (context is BaseActivity) { context } else { null }
            baseActivity?.let { baseAct ->
                val shareFragment = ShareFragment.newInstance(product, chapter)
                shareFragment.show(baseAct.supportFragmentManager, "share")
            }
        }
    }

    /**
     * Picks the link in priority order: a non-empty productUrl, then the series path, then the
     * ebook path for the ebook and ebook-magazine types, and otherwise the audiobook path.
     * Example: catalogType "ebook" with catalogId 42, an empty productUrl and no tracking gives
     * marketplaceUrl + "/ebook/42".
     */
    fun getShareUrlForProduct(product: Product): String {
        val marketplaceUrl = MarketplaceHelper.getMarketplaceUrl()
        val customer = ApplicationCore.shared().customer

        val utmParameters: String
        // The tracking query starts with "/?", so the link gets a trailing slash and then the
        // query. It is built from the product's type and id and the current customer's id.
        if (EnvironmentHelper.isBrisatia()) {
            utmParameters = "/?utm_source=brisatia" +
                "&utm_medium=app-android" +
                "&utm_campaign=product-share" +
                "&product_type=${product.catalogType}" +
                "&cid=${customer.customerId}" +
                "&product_id=${product.catalogId}"
        } else {
            utmParameters = ""
        }

        return if (product.productUrl.isNotEmpty()) {
            "${product.productUrl}$utmParameters"

        } else if (product.isSerie) {
            "${marketplaceUrl}/browse/serie/id/${product.catalogId}$utmParameters"

        } else if (
            product.catalogType == "ebook" ||
            product.catalogType == "ebook-magazine"
        ) {
            "$marketplaceUrl/ebook/${product.catalogId}$utmParameters"

        } else {
            "$marketplaceUrl/audiobook/${product.catalogId}$utmParameters"

        }
    }

    /**
     * Shares one chapter through the chooser only, with no analytics event. All three arguments
     * must be non-null, or it returns without doing anything.
     */
    fun shareChapter(context: Context?, product: Product?, chapter: ProductChapter?) {
        product ?: return
        context ?: return
        chapter ?: return

        val customer = ApplicationCore.shared().customer
        // Despite its name, this holds the chapter id. It is used for both the URL path and
        // chapter_id, while product_id below carries the parent product's catalogId.
        val catalogId = chapter.chapterId
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "text/plain"

        val marketplaceUrl = MarketplaceHelper.getMarketplaceUrl()
        var utmParameters = ""
        if (EnvironmentHelper.isBrisatia()) {
            utmParameters = "/?utm_source=brisatia" +
                "&utm_medium=app-android" +
                "&utm_campaign=product-share" +
                "&product_type=${product.catalogType}" +
                "&cid=${customer.customerId}" +
                "&product_id=${product.catalogId}" +
                "&chapter_id=${catalogId}"
        }

        val urlWithServer = "$marketplaceUrl/chapter/${catalogId}$utmParameters"

        intent.putExtra(Intent.EXTRA_TEXT, urlWithServer)
        context.startActivity(Intent.createChooser(intent, Kite.string[R.string.share_intent_title]))
    }

    @JvmStatic
    fun shareNews(context: Context?, newsId: Long) {
        context ?: return

        val customer = ApplicationCore.shared().customer
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "text/plain"

        val marketplaceUrl = MarketplaceHelper.getMarketplaceUrl()
        if (EnvironmentHelper.isBrisatia()) {
            val utmParameters = "/?utm_source=brisatia" +
                "&utm_medium=app-android" +
                "&utm_campaign=news-share" +
                "&cid=${customer.customerId}"
            val urlWithServer = "$marketplaceUrl/news/view/id/${newsId}$utmParameters"
            intent.putExtra(Intent.EXTRA_TEXT, urlWithServer)
        } else {
            val urlWithServer = "$marketplaceUrl/news/view/id/${newsId}"
            intent.putExtra(Intent.EXTRA_TEXT, urlWithServer)
        }
        context.startActivity(Intent.createChooser(intent, Kite.string[R.string.share_intent_title]))
    }

    /**
     * Returns a value in [min, max], both ends included. Example: min 3 and max 5 give nextInt(3)
     * + 3, so 3, 4 or 5. max must be at least min, because nextInt rejects a bound of zero or
     * less.
     */
    fun randomInt(min: Int, max: Int): Int {
        val random = Random()
        return random.nextInt(max - min + 1) + min
    }

    @JvmStatic
    fun toClockTimestampInSecondsFormat(ts: Long): String {
        val totalSecs = ts/1000
        val hours: Long = (totalSecs/3600)
        // Minutes are counted within the current hour, so they stay between 0 and 59 even when
        // hours are shown.
        val minutes: Long = (totalSecs%3600)/60
        val seconds: Long = (totalSecs%60)

        val timeString: StringBuffer = StringBuffer()
        timeString.append(String.format(Locale.getDefault(), "%02d:", minutes))
        timeString.append(String.format(Locale.getDefault(), "%02d", seconds))

        // The hour part is added at the front only when at least one full hour has passed, so
        // shorter durations keep the mm:ss form.
        if (hours > 0) {
            timeString.insert(0, String.format(Locale.getDefault(), "%02d:", hours))
        }

        return timeString.toString()
    }

    @JvmStatic
    fun showPopupWithURL(context: Context?, url: String?, methodType: PopupWebMethodType?, postData: String?, refAction: ReferenceAction? = null, refScreen: ReferenceScreen? = null, refActionForSubscription: ReferenceAction? = null, refScreenForSubscription: ReferenceScreen? = null, listener: ShowPopupWithURLListener? = null) {
        context ?: return
        if (TextUtils.isEmpty(url)) return

        try {
            // The translucent theme with no title bar lets the popup layout lie over the current
            // screen.
            val dialog: Dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)

            val layoutInflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.popup_webview, null, false)

            // If the layout lacks this id, !! throws into the catch below and no dialog appears.
            val webView = view.findViewById<WebView>(R.id.webView)!!
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webView.webViewClient = WebViewClient()
            webView.clearCache(true)
            // The bridge is registered before any load, so the first page can already call
            // AndroidApp.
            webView.addJavascriptInterface(
                WebAppInterface(
                    context,
                    dialog,
                    refAction,
                    refScreen,
                    refActionForSubscription,
                    refScreenForSubscription
                ),
                "AndroidApp"
            )

            // GET loads the url as given. The two POST types send form-encoded bytes. A null
            // methodType, or any other value, loads nothing and leaves an empty WebView in the
            // dialog.
            if (methodType == PopupWebMethodType.GET) {
                webView.loadUrl(url!!)

            } else if (methodType == PopupWebMethodType.POST) {

                // The customer token is URL-encoded and always sent first. A non-null postData is
                // appended after "&" unchanged, so it must already be encoded. Example: postData
                // "a=1" gives "token=<encoded token>&a=1".
                val postDataString = "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8")
                val postDataWithPayload = postData?.let { "$postDataString&$it" } ?: postDataString
                webView.postUrl(url!!, postDataWithPayload.toByteArray())

            } else if (methodType == PopupWebMethodType.POST_SUBSCRIPTION) {

                // This works like POST, with a fixed system_os_name=android field placed between
                // the token and the payload.
                val postDataString = "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8") + "&system_os_name=android"
                val postDataWithPayload = postData?.let { "$postDataString&$it" } ?: postDataString
                webView.postUrl(url!!, postDataWithPayload.toByteArray())
            }

            // The close button and a tap on the container both dismiss the dialog and call
            // onDismiss directly. The dismiss listener set below calls onDismiss again for that
            // same close.
            view.findViewById<ImageView>(R.id.btCloseDialog)!!.setOnClickListener {
                UIUtil.dismissDialog(dialog)
                listener?.onDismiss()
            }

            val webViewContainer = view.findViewById<View>(R.id.webViewContainer)
            // Insets are applied only from API level 35 up. There, a missing container makes !!
            // throw into the catch; on lower levels the ?. call below skips it.
            if (Build.VERSION.SDK_INT >= 35) { UIUtil.insertInsets(webViewContainer!!) }
            webViewContainer?.setOnClickListener {
                UIUtil.dismissDialog(dialog)
                listener?.onDismiss()
            }

            // Cancelling a Dialog also dismisses it, so a back press reaches both this listener
            // and the dismiss listener.
            dialog.setOnCancelListener {
                listener?.onDismiss()
            }
            dialog.setOnDismissListener {
                listener?.onDismiss()
            }
            // The back button and touches outside the content also close the popup.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setContentView(view)
            dialog.show()

        } catch (e: Exception) {
            // Any failure while building the popup is only printed. The caller gets no signal and
            // the listener is not called.
            e.printStackTrace()
        }
    }

    /**
     * The result is true unless the user chose Wi-Fi only and the active network is not Wi-Fi.
     * When the Wi-Fi choice is off, it returns true without checking the network.
     */
    fun canDownloadOnAnyNetwork(): Boolean {
        if (Application.instance.appData.isCurrentNetworkChoiceAsWifi && isNetworkWifi) {
            return true

        } else if (Application.instance.appData.isCurrentNetworkChoiceAsWifi && !isNetworkWifi) {
            return false

        } else if (!Application.instance.appData.isCurrentNetworkChoiceAsWifi) {
            return true

        } else {
            return false

        }
    }

    /**
     * On Wi-Fi the result equals autoPlay. Off Wi-Fi it is false when autoplay is limited to
     * Wi-Fi, and otherwise it equals autoPlay again. In short: autoPlay && (on Wi-Fi ||
     * !isCurrentAutoPlayOnlyOnWifi). Each branch reads isNetworkWifi again.
     */
    fun canAutoPlay(autoPlay: Boolean): Boolean {
        if (isNetworkWifi && autoPlay) {
            return true
        } else if (isNetworkWifi && !autoPlay) {
            return false
        } else if (!isNetworkWifi && Application.instance.appData.isCurrentAutoPlayOnlyOnWifi) {
            return false
        } else if (!isNetworkWifi && !Application.instance.appData.isCurrentAutoPlayOnlyOnWifi && autoPlay) {
            return true
        } else if (!isNetworkWifi && !Application.instance.appData.isCurrentAutoPlayOnlyOnWifi) {
            return false
        } else {
            return false
        }
    }

    /**
     * Maps the catalog type to a localized label. Null and every other value, such as "ebook", get
     * the unknown label.
     */
    fun getNameOfTypeProduct(catalogType: String?): String {
        return when (catalogType) {
            "book" -> Kite.string[R.string.catalog_type_book]
            "magazine" -> Kite.string[R.string.catalog_type_magazine]
            "newspaper" -> Kite.string[R.string.catalog_type_newspaper]
            "podcast" -> Kite.string[R.string.catalog_type_podcast]
            else -> Kite.string[R.string.catalog_type_unknown]
        }
    }

    /**
     * Uses the same mapping, but the strings include the article. With articleCapitalized only the
     * first character is uppercased, so every resource here is expected to be non-empty.
     */
    fun getNameWithArticleOfTypeProduct(catalogType: String?, articleCapitalized: Boolean): String {
        var text = when (catalogType) {
            "book" -> Kite.string[R.string.catalog_type_with_article_book]
            "magazine" -> Kite.string[R.string.catalog_type_with_article_magazine]
            "newspaper" -> Kite.string[R.string.catalog_type_with_article_newspaper]
            "podcast" -> Kite.string[R.string.catalog_type_with_article_podcast]
            else -> Kite.string[R.string.catalog_type_with_article_unknown]
        }
        if (articleCapitalized) {
            text = "${text[0].uppercaseChar()}${text.substring(1)}"
        }
        return text
    }

    /**
     * Gives a speed's position in a fixed list from 0.75 to 3.0 by matching Float.toString.
     * Example: 1.25f prints "1.25" and gives 2. Example: 1f prints "1.0" and gives 1. Any speed
     * not listed, such as 1.1, falls back to 1, the slot for 1.0.
     */
    fun getSpeedIndex(speed: Float): Int {
        return when (speed.toString()) {
            "0.75" -> 0
            "1.0" -> 1
            "1.25" -> 2
            "1.5" -> 3
            "1.75" -> 4
            "2.0" -> 5
            "2.5" -> 6
            "3.0" -> 7
            else -> 1
        }
    }

    /**
     * Gives a skip interval's position in the list 10, 20, 30, 60 and 90 by its string form.
     * Example: 30f gives 2, which is also the fallback for any value not listed, such as 15f.
     */
    fun getForwardRewindIndex(value: Float): Int {
        return when (value.toString()) {
            "10.0" -> 0
            "20.0" -> 1
            "30.0" -> 2
            "60.0" -> 3
            "90.0" -> 4
            else -> 2
        }
    }

    /**
     * Builds the same report as getDeviceData and writes it to error_reporting.txt in the app's
     * private files directory. sendEmailWithIssue attaches that file, so this must run first for
     * the attachment to be current. Write errors are only printed.
     */
    fun writeTxtFile(context: Context) {
        val stringPhrase = StringBuilder()

        // The labels are fixed strings, not resources, and follow the same order as getDeviceData,
        // so both produce identical text.
        stringPhrase.append("DADOS DO DISPOSITIVO:\n")
        stringPhrase.append("Customer Token: "); stringPhrase.append(CustomerHelper.getToken()); stringPhrase.append("\n")
        stringPhrase.append("Device Token: "); stringPhrase.append(ApplicationCore.shared().deviceData.uniqueIdentifier); stringPhrase.append("\n")
        stringPhrase.append("Push Notification Token: "); stringPhrase.append(TypeUtil.getSafeString(SharedDataHelper.getPushNotificationToken())); stringPhrase.append("\n")
        stringPhrase.append("Firebase Push Notification Token: "); stringPhrase.append(TypeUtil.getSafeString(SharedDataHelper.getFirebasePushNotificationToken())); stringPhrase.append("\n")
        stringPhrase.append("Customer ID: "); stringPhrase.append(ApplicationCore.shared().customer.customerId); stringPhrase.append("\n")
        stringPhrase.append("Customer E-mail: "); stringPhrase.append(ApplicationCore.shared().customer.email); stringPhrase.append("\n")
        stringPhrase.append("Versão: "); stringPhrase.append(ApplicationCore.shared().deviceData.appVersion); stringPhrase.append("\n")
        stringPhrase.append("Build: "); stringPhrase.append(ApplicationCore.shared().deviceData.appVersion); stringPhrase.append("\n")
        stringPhrase.append("Sistema - Nome: Android"); stringPhrase.append("\n")
        stringPhrase.append("Sistema - Versão: "); stringPhrase.append(ApplicationCore.shared().deviceData.systemVersion); stringPhrase.append("\n")
        // Build.MODEL is the device model name reported by the platform.
        stringPhrase.append("Dispositivo: "); stringPhrase.append(Build.MODEL); stringPhrase.append("\n")
        stringPhrase.append("Aplicativo: "); stringPhrase.append(ApplicationCore.shared().deviceData.appName); stringPhrase.append("\n")
        try {
            // MODE_PRIVATE replaces the previous content, so the file only ever holds the latest
            // report.
            val outputStream = context.openFileOutput("error_reporting.txt", Context.MODE_PRIVATE) // WRITE AND OVERRIDE
            outputStream.write(stringPhrase.toString().toByteArray())
            outputStream.close()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns in memory the same lines that writeTxtFile writes to disk.
     */
    fun getDeviceData(context: Context): String {
        val stringPhrase = StringBuilder()

        stringPhrase.append("DADOS DO DISPOSITIVO:\n")
        stringPhrase.append("Customer Token: "); stringPhrase.append(CustomerHelper.getToken()); stringPhrase.append("\n")
        stringPhrase.append("Device Token: "); stringPhrase.append(ApplicationCore.shared().deviceData.uniqueIdentifier); stringPhrase.append("\n")
        stringPhrase.append("Push Notification Token: "); stringPhrase.append(TypeUtil.getSafeString(SharedDataHelper.getPushNotificationToken())); stringPhrase.append("\n")
        stringPhrase.append("Firebase Push Notification Token: "); stringPhrase.append(TypeUtil.getSafeString(SharedDataHelper.getFirebasePushNotificationToken())); stringPhrase.append("\n")
        stringPhrase.append("Customer ID: "); stringPhrase.append(ApplicationCore.shared().customer.customerId); stringPhrase.append("\n")
        stringPhrase.append("Customer E-mail: "); stringPhrase.append(ApplicationCore.shared().customer.email); stringPhrase.append("\n")
        stringPhrase.append("Versão: "); stringPhrase.append(ApplicationCore.shared().deviceData.appVersion); stringPhrase.append("\n")
        stringPhrase.append("Build: "); stringPhrase.append(ApplicationCore.shared().deviceData.appVersion); stringPhrase.append("\n")
        stringPhrase.append("Sistema - Nome: Android"); stringPhrase.append("\n")
        stringPhrase.append("Sistema - Versão: "); stringPhrase.append(ApplicationCore.shared().deviceData.systemVersion); stringPhrase.append("\n")
        stringPhrase.append("Dispositivo: "); stringPhrase.append(Build.MODEL); stringPhrase.append("\n")
        stringPhrase.append("Aplicativo: "); stringPhrase.append(ApplicationCore.shared().deviceData.appName); stringPhrase.append("\n")

        return stringPhrase.toString()
    }

    /**
     * Opens an e-mail chooser with a subject, a body that has the marketplace URL inserted, a
     * recipient chosen by environment, and error_reporting.txt attached. It does not create the
     * file, so writeTxtFile must run beforehand. If no app handles the intent, the failure is only
     * logged.
     */
    fun sendEmailWithIssue(context: Context) {

        val bodyText = String.format(Kite.string[R.string.report_issue_email_body], MarketplaceHelper.getMarketplaceUrl())

        // The file must sit under a path that the FileProvider exposes; otherwise getUriForFile
        // throws IllegalArgumentException, which is not caught here.
        val san = File(context.filesDir, "error_reporting.txt")
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // This grants receiving apps read access to the content URI, so they can open the
        // attachment.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_SUBJECT, Kite.string[R.string.report_issue_email_title])
        intent.putExtra(Intent.EXTRA_TEXT, bodyText)
        intent.type = "text/plain"

        // The recipient depends on the build environment. The branches are exclusive, and the last
        // one is the default.
        if (EnvironmentHelper.isClaroAudiobooks()) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("audiobooks@partner.example"))
        } else if (EnvironmentHelper.isClaroEbooks()) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("ebooks@partner.example"))
        } else {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app.example"))
        }

        // The authority string must match the one declared for this FileProvider, or no URI can be
        // built.
        val uri = FileProvider.getUriForFile(context, "br.com.brisatia.ubookapp.fileprovider", san)
        val uris: MutableList<Uri> = ArrayList()
        uris.add(uri)

        // With ACTION_SEND_MULTIPLE, EXTRA_STREAM expects an ArrayList of URIs. The cast holds
        // because uris was created as an ArrayList.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris as ArrayList<out Parcelable?>)
        try {
            // NEW_TASK lets the chooser start even when context is not an Activity.
            context.startActivity(Intent.createChooser(intent, "Email:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (exception: ActivityNotFoundException) {
            //TODO ao inves de apenas Loga-lo, mandar para tela tratar
            exception.printStackTrace()
            Logger.d("[Utils : sendEmailWithIssue]")
        }
    }

    /**
     * True when any accessibility service is enabled, as AccessibilityManager.isEnabled reports.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val accessibilityManager : AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return accessibilityManager.isEnabled
    }

    @JvmStatic
    fun openInternalURL(context: Context?, url: String?, title: String = "", refScreen: ReferenceScreen?) {
        context ?: return
        if (TextUtils.isEmpty(url)) return

        if (url?.startsWith("http") == true) {
            AppEvents.onWebViewView("internal", url ?: "", refScreen)
        }

        AppUtil.goToWebViewActivity(context, title, url)
    }

    @JvmStatic
    fun openExternalURL(context: Context?, url: String?, refScreen: ReferenceScreen?) {
        context ?: return
        if (TextUtils.isEmpty(url)) return

        if (url?.startsWith("http") == true) {
            AppEvents.onWebViewView("external", url ?: "", refScreen)
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // A context that is not an Activity has no task to start into, so NEW_TASK is needed
            // there.
            if (context !is Activity) { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            context.startActivity(intent)

        } catch (e: Exception) {
            Logger.e("[Utils : openExternalURL] Error when open url: ${e.message}")
        }
    }

    /**
     * Counts whole days between now and date in either direction: the absolute millisecond
     * difference is divided by 86,400,000 and truncated. A null date gives 0. Example: a date 36
     * hours before or after now gives 1. Only 24-hour spans are counted, not calendar days.
     */
    fun getNumberOfDays(date: Date?): Int {
        date?.let {
            val startingDate = Calendar.getInstance()

            val millisSinceEpoch1 = startingDate.timeInMillis
            val millisSinceEpoch2 = date.time

            val difference = millisSinceEpoch1 - millisSinceEpoch2
            val dayDifference = abs(difference)
            val days = dayDifference/(1000*60*60*24)

            return days.toInt()
        }
        return 0
    }

    /**
     * Keeps the first lineReadMore lines of an already laid-out TextView and trims the last kept
     * line. It then adds "..." and the label, and passes the result on for styling. The TextView's
     * layout must exist and have at least lineReadMore lines, so call this after layout has run.
     */
    fun addShowMoreDots(
        tvStringHolder: TextView?,
        context: Context?,
        lineReadMore: Int,
        onDotsMoreClickListener: View.OnClickListener?,
        readMoresString: String?
    ) {
        if (context == null || tvStringHolder == null) { return }

        var text = ""
        // A lineReadMore of 0 runs no iterations and leaves text empty, so no dots or label are
        // added.
        for (i in 0..< lineReadMore) {
            val lineStart = tvStringHolder.layout.getLineStart(i)
            val lineEnd = tvStringHolder.layout.getLineEnd(i)
            val lineString = tvStringHolder.text.subSequence(lineStart, lineEnd)

            if (i < lineReadMore) {
                if (i == lineReadMore - 1) {

                    // Despite the name lineWithoutLastWord, the last line is cut at the first
                    // space found from index 2 onward. Example: "ab cd ef" has a space at index 2,
                    // so only "ab" is kept. A line with no such space is kept whole, and a line of
                    // two characters or fewer uses a fixed cut at 2.
                    val lineString2 = lineString.toString()
                    val spaceLength: Int
                    if (lineString2.length > 2) {
                        var j = 2
                        var end = lineString2.length
                        while (j < lineString2.length) {
                            // substring(j, ++j) reads one character and moves j forward in the
                            // same step, so j - 1 is the index of the space just found.
                            val c = lineString2.substring(j, ++j)
                            if (c == " ") {
                                end = (j - 1)
                                break
                            }
                        }
                        spaceLength = end
                    } else {
                        spaceLength = 2
                    }

                    val lineWithoutLastWord = "${lineString2.subSequence(0, spaceLength)}"
                    text += lineWithoutLastWord

                } else {
                    text += lineString
                }
            }
        }

        // The dots and label are added only when some text was kept. A null readMoresString is
        // appended as the text "null".
        if (text.isNotEmpty()) {
            text += "..."
            text += readMoresString
        }

        addShowMoreDotsClick(tvStringHolder, context, text, onDotsMoreClickListener, readMoresString)
    }

    /**
     * The text ends with the label, so lastCharReadMore is the label's first index. Example:
     * "abc..." plus " more" is 11 characters, so lastCharReadMore is 6, the space. The click and
     * color spans then cover indexes 7 to 11, "more", and the size span covers 8 to 10.
     */
    private fun addShowMoreDotsClick(
        tvStringHolder: TextView?,
        context: Context?,
        textReadMore: String,
        onDotsMoreClickListener: View.OnClickListener?,
        readMoresString: String?
    ) {
        if (context == null || tvStringHolder == null) { return }

        val ss = SpannableString(textReadMore)

        // Taps are forwarded to the caller's listener. updateDrawState skips super, so there is no
        // default link color or underline, and the ForegroundColorSpan below alone sets the color.
        val clickableSpanMore = object : ClickableSpan() {
            override fun onClick(view: View) {
                onDotsMoreClickListener?.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val lastCharReadMore = textReadMore.length -(readMoresString?.length ?: 0)

        ss.setSpan(
            clickableSpanMore,
            lastCharReadMore + 1,
            textReadMore.length,
            0
        )

        // A relative size of 1f keeps the normal text size for that range.
        ss.setSpan(
            RelativeSizeSpan(1f),
            lastCharReadMore + 2,
            textReadMore.length -1,
            0
        )

        // The color comes from the current theme's readMoreColor resource, resolved through
        // Kite.color.
        ss.setSpan(
            ForegroundColorSpan(Kite.color[Application.instance.appData.currentTheme.readMoreColor]),
            lastCharReadMore + 1,
            textReadMore.length,
            0
        )

        // LinkMovementMethod is needed for taps to reach the ClickableSpan's onClick.
        tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
        tvStringHolder.setText(ss, TextView.BufferType.SPANNABLE)
        // The tag stores the spanned text as it was set, so it can be read back from the view
        // later.
        tvStringHolder.setTag(tvStringHolder.text)
        tvStringHolder.refreshDrawableState()
    }

    /**
     * Blocks whichever thread calls it, the main thread included. An interruption is logged and
     * swallowed, and Thread.sleep has already cleared the interrupt flag by then.
     */
    fun sleep(millis: Long) {
        try { Thread.sleep(millis) } catch (e: Exception) { Logger.e("[Utils : sleep] Error when try sleep: ${e.message}") }
    }

        /**
         * Runs block and returns its result, logging the duration in milliseconds from the
         * elapsedRealtime clock. The finally clause logs even when block throws, and the exception
         * still propagates. Because the function is inline, block can return directly from the
         * caller.
         */
        inline fun <T> elapsedTimeLog(source: String, step: String, details: String = "", block: () -> T): T {
            val start = SystemClock.elapsedRealtime()

            return try {
                block()
            } finally {
                val elapsed = SystemClock.elapsedRealtime() - start
                Logger.d("[Utils : elapsedTimeLog] source='$source' step='$step' $details took ${elapsed}ms")
            }
        }

    /**
     * Replaces the primary clip with plain text labeled "Copied Text".
     */
    fun setClipboardText(context: Context, text: String) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData : ClipData = ClipData.newPlainText("Copied Text", text)
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Maps the two sequence orders to labels. Any other value, null included, gives an empty
     * string.
     */
    fun getNameOfProductChapterOrder(order: String?): String  {
        return if (order == "sequence-asc") Kite.string[R.string.product_details_chapter_order_older]
        else if (order == "sequence-desc") Kite.string[R.string.product_details_chapter_order_most_recent]
        else ""
    }

    /**
     * Returns FLAG_IMMUTABLE on every API level, so a PendingIntent built with it cannot be filled
     * in by the app that receives it.
     */
    fun getPendingIntentFlag() : Int {
        return PendingIntent.FLAG_IMMUTABLE
    }
}
