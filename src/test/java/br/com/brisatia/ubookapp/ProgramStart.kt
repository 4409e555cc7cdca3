/*
 * Runs as a single JUnit test under ProgramRunner, with native graphics so that drawing produces
 * real pixels. start brings up ApiServer on a free port, and launch points the app at it and
 * follows activity starts through Screen. The screen reached is printed as text and saved as a
 * PNG, and the server is stopped even when a step fails. Screen also uses the companion's texts
 * for matching and for error messages.
 */
package br.com.brisatia.ubookapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import apiserver.ApiServer
import com.brisatia.core.ApplicationCore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host (start.sh runs it): starts stubs/api-server, then the app under
 * Robolectric as the system would, through the Application of the manifest and its launcher
 * activity, follows the activities that the start opens, prints the texts of the screen it lands on
 * and writes a PNG of it.
 */
@RunWith(ProgramRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() {
        // Port 0 lets the server pick a free port, which launch reads back with port().
        val server = ApiServer.start(0)
        try {
            val activity = launch(server)
            println("== ${activity.javaClass.name}")
            texts(activity).forEach { println(it) }
            // The start.png system property overrides the output path; the default path is
            // relative to the working directory.
            val png = File(System.getProperty("start.png", "target/screen.png"))
            writePng(activity, png)
            println("== screen written to ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    companion object {
        /**
         * Points the app at [server], starts the launcher activity of the manifest and follows each
         * activity that the one on screen starts, as the system would, up to a few hops.
         */
        fun launch(server: ApiServer): Activity {
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
            // The host created the Application before this test could name the server; the core
            // reads the setting when it starts, so it starts again as the app would with it.
            ApplicationCore.shared().let { it.initialize(it.initializationData, it.deviceData) }
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest names no launcher activity")
            // Screen.start records the launcher activity in Screen's task, as it does for every
            // hop after it.
            var activity: Activity = Screen.start(intent)
            // Allows at most five hops after the launcher; for example, launcher, then login, then
            // main returns main as soon as main starts nothing further.
            repeat(5) {
                // An intent without a component (a browser, a system screen) leaves the app.
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: return activity
                activity = Screen.start(intent)
            }
            return activity
        }

        /** The texts a person sees: visible TextViews and the Compose texts, in screen order. */
        fun texts(activity: Activity): List<String> {
            val out = mutableListOf<String>()
            collect(activity.window.decorView, out)
            return out
        }

        private fun collect(view: View, out: MutableList<String>) {
            // An invisible view hides its whole subtree, so nothing below it is collected.
            if (view.visibility != View.VISIBLE) return
            // A Compose root's texts come from its unmerged semantics tree, before any child
            // views, so each text node counts separately.
            if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
        }

        private fun collect(node: SemanticsNode, out: MutableList<String>) {
            // Text holds a list of strings; each non-blank one is added in node order, parents
            // before children.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) out += it.text }
            node.children.forEach { collect(it, out) }
        }

        fun writePng(activity: Activity, file: File) {
            val root = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            // Measured and laid out at exactly the display size first, so the drawn bitmap matches
            // the screen even when no frame has run.
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            // PNG is lossless, so the quality value 100 is ignored; the parent directories were
            // created just above.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
