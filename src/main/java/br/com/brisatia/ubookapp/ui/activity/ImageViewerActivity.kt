/*
 * Shows one image from a URL in a zoomable view, with a themed spinner and a close button. The URL
 * comes from the extras built by newIntent, or from saved state after recreation.
 * onSaveInstanceState writes it back under the same key so it survives recreation. Coil loads the
 * image straight into the view, and the request listener hides the spinner whether the load
 * succeeds or fails.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.target
import com.cioccarellia.kite.Kite
import com.jsibbold.zoomage.ZoomageView

class ImageViewerActivity : AppCompatActivity() {
    private var imageUrl: String?= null
    private var pbProgressBar: ProgressBar?= null
    private var zoomageView: ZoomageView?= null
    private var btClose: ImageButton?= null

    private fun bindView(){
        pbProgressBar = findViewById(R.id.pbProgressBar)
        zoomageView = findViewById(R.id.zoomageView)
        btClose = findViewById(R.id.btClose)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_viewer_activity)

        // Saved state takes priority over the intent, so a recreated activity reuses the URL it
        // stored. With neither bundle there is nothing to show, so the screen closes at once.
        val bundle = savedInstanceState ?: intent.extras
        if (bundle == null) {
            finish()
            return
        }
        // The URL may be null if the key is absent; the request below is still enqueued.
        imageUrl = bundle.getString(IMAGE_URL)
        // Must run before the views are used below: until then every view field is null, and each
        // ?. call would silently skip.
        bindView()

        // Set color to ProgressDrawable
        pbProgressBar?.indeterminateDrawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color.get(Application.getInstance().appData.currentTheme.loadingAnimationColor),
                PorterDuff.Mode.MULTIPLY
            )
        )
        // The spinner has just been tinted with the theme's loading color using MULTIPLY. The zoom
        // view is an ImageView, so it serves directly as the Coil request target through the
        // shared singleton loader.
        zoomageView?.let { zoomage ->
            val view: ImageView = zoomage
            val loader = SingletonImageLoader.get(view.context)
            val builder = ImageRequest.Builder(view.context).data(imageUrl).target(view)
            // Both outcomes hide the spinner, so it never keeps spinning after the load ends.
            builder.listener(object : ImageRequest.Listener {
                override fun onError(request: ImageRequest, result: ErrorResult) {
                    pbProgressBar?.visibility = View.GONE
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    pbProgressBar?.visibility = View.GONE
                }
            })
            // enqueue is asynchronous: onCreate returns before the image arrives, and the listener
            // runs later.
            loader.enqueue(builder.build())
        }

        btClose?.setOnClickListener {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the URL under the same key onCreate reads, so a recreated activity loads the same
        // image again.
        outState.putString(IMAGE_URL, imageUrl)
    }

    companion object {
        /**
         * One key shared by the intent extras and the saved-state bundle.
         */
        private const val IMAGE_URL = "image_url"

        @JvmStatic
        fun newIntent(context: Context?, imageUrl: String?): Intent {
            val intent = Intent(context, ImageViewerActivity::class.java)
            val bundle = Bundle()
            bundle.putString(IMAGE_URL, imageUrl)
            intent.putExtras(bundle)
            return intent
        }
    }
}
