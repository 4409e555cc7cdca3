/*
 * Hosts a WebView that runs the reading system's web side and links it to the native engine.
 * Outgoing envelopes go from the NativeBridge through sendMessage into JavaScript via
 * evaluateJavascript. Incoming envelopes arrive on the JavaScript interface and are posted to the
 * UI thread as an EnvelopeRunnable. Assets and data sources are served by a WebViewAssetLoader on
 * a fixed domain, and data sources come from the AssetStorage that the engine also uses. destroy
 * tears all of this down and leaves webView null, after which any messages are dropped.
 */
package com.telnetro.readingsystem.base

import a.a.a.a.TelnetroWebViewClient
import a.a.a.a.DataSourcePathHandler
import a.a.a.a.JavascriptInterfaceAdapter
import a.a.a.a.NativeBridge
import a.a.a.a.i.ReadingSystemChannels
import a.a.b.g.EnvelopeRunnable
import a.a.b.g.b.AssetStorage
import a.a.b.g.b.TelnetroWebView
import a.a.b.g.b.ReadingSystemEngineImpl
import a.a.b.h.JsonSerializer

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.webkit.WebViewAssetLoader

import com.telnetro.nativebridge.message.NativeBridgeEnvelope

public class TelnetroReadingSystemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

  private val readingSystemChannels = ReadingSystemChannels()

  public var webView: WebView? = TelnetroWebView(context)
    private set

  /**
   * sendMessage is wrapped in a lambda so the bridge can call it later; it reads webView at call
   * time, so nothing is sent after destroy.
   */
  private val bridge: NativeBridge = NativeBridge(
    readingSystemChannels = readingSystemChannels,
    sendMessage = { message -> sendMessage(message) },
  )
  private val assetStorage: AssetStorage = AssetStorage()
  public val readingSystemEngine: ReadingSystemEngine = ReadingSystemEngineImpl(
    assetStorage = this.assetStorage,
    channels = this.readingSystemChannels,
  )

  /**
   * Property initializers run in declaration order, so assetStorage must already be set when
   * buildAssetLoader runs here.
   */
  private val webViewClient: TelnetroWebViewClient = TelnetroWebViewClient(
    assetLoader = this.buildAssetLoader(context),
  )

  /**
   * Runs after all properties above are initialized, because setupWebView needs webViewClient and
   * bridge.
   */
  init {
    addView(this.webView)
    setupWebView()
  }

  /**
   * The page is blanked and paused before the WebView is destroyed. The caches and bridge state
   * are cleared so none of them outlive the view, and a null webView marks the view as destroyed.
   */
  public fun destroy() {
    this.removeAllViews()
    this.webView?.let { webView ->
      webView.clearHistory()
      webView.loadUrl("about:blank")
      webView.onPause()
      webView.removeAllViews()
      webView.destroy()
    }
    this.assetStorage.assetCache.clear()
    this.assetStorage.dataSourceCache.clear()
    this.bridge.reset()
    this.webView = null
  }

  override fun setBackgroundColor(color: Int) {
    super.setBackgroundColor(color)
    this.webView?.setBackgroundColor(color)
  }

  /**
   * The bridge is reset before the caller's handler runs, so the handler sees the bridge in its
   * reset state.
   */
  public fun setOnRendererProcessCrash(onRendererCrash: () -> Unit) {
    this.webViewClient.onRendererCrash = {
      this.bridge.reset()
      onRendererCrash()
    }
  }

  private fun buildAssetLoader(context: Context): WebViewAssetLoader {
    return WebViewAssetLoader.Builder()
      .setDomain(TELNETRO_REQUEST_DOMAIN)
      .addPathHandler(ASSET_PATH_SCHEME, WebViewAssetLoader.AssetsPathHandler(context))
      .addPathHandler(DATASOURCE_PATH_SCHEME, DataSourcePathHandler(this.assetStorage))
      .build()
  }

  private fun getBackgroundColor(): Int? {
    val colorDrawable: ColorDrawable? = this.background as? ColorDrawable
    return colorDrawable?.color
  }

  private fun loadWebViewSource() {
    this.webView?.loadUrl(INDEX_URL)
  }

  private fun sendMessage(message: NativeBridgeEnvelope) {
    val webMessageContent = message.data
    if (TelnetroReaderFramework.debugEnabled) {
      Log.d("TelnetroWebViewConsole", JsonSerializer.serialize(webMessageContent))
    }
    val serializedMessage = JsonSerializer.serialize(message)
    this.webView?.evaluateJavascript("__telnetroHandleIncomingMessage($serializedMessage)", null)
  }

  private fun setupWebView() {
    // Reapplies a color background set through the constructor attributes, using the overridden
    // setBackgroundColor so the WebView gets the same color.
    this.getBackgroundColor()?.let { this.setBackgroundColor(it) }
    this.webView?.let { webView: WebView ->

      webView.webViewClient = this.webViewClient
      webView.addJavascriptInterface(
        JavascriptInterfaceAdapter(
          sendPostMessage = { envelope ->
            // Messages arriving after destroy() are dropped.
            this.webView?.post(
              EnvelopeRunnable(bridge, envelope),
            )
          },
        ),
        JAVASCRIPT_INTERFACE_NAME,
      )
    }

    this.loadWebViewSource()
  }

  internal companion object {
    private const val TELNETRO_REQUEST_DOMAIN: String = "internal.reader-app.example"
    private const val ASSET_PATH_SCHEME: String = "/assets/"
    private const val DATASOURCE_PATH_SCHEME: String = "/datasource/"
    private const val INDEX_URL: String = "https://${TELNETRO_REQUEST_DOMAIN}${ASSET_PATH_SCHEME}index.html"
    private const val JAVASCRIPT_INTERFACE_NAME: String = "__telnetroAndroid"
    private const val TAG: String = "TelnetroView"
  }
}
