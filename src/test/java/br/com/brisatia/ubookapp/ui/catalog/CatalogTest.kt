/*
 * Launches the program with native graphics and checks the home's audiobooks carousel. A paid
 * product shows its premium-only badge, and its cover becomes the served image, detected by
 * sampling one pixel's colour. A throwaway PNG decode runs before launch, so the first decode
 * happens on the test's thread.
 */
package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The catalog's jobs from the program's start, for a returning customer (the demo account, which
 * has no plan): the main screen's featured shelves, where a paid product shows locked and each
 * cover is the image the API stand-in serves (drawn, so the host decodes images as a device does).
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogTest : ReturningCustomerTest() {

    @Test
    fun theMainScreenShowsTheFeaturedShelvesWithPaidProductsLocked() {
        // The host's native graphics look up their JNI classes on the first image decode; made here,
        // on the test's thread, it is not left to Coil's decode threads (interrupted when a request
        // is cancelled, where the look-up fails and the host aborts).
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Encodes a 1×1 ARGB_8888 bitmap to PNG and decodes it back; its one pixel fills the
        // 4-byte buffer exactly.
        BitmapFactory.decodeStream(ByteArrayInputStream(png.toByteArray()))!!.copyPixelsToBuffer(ByteBuffer.allocate(4))
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)

        // The home page's shelves: the banners, then the audiobooks' carousel.
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        val paid = product(activity, "O Farol de Vidro")
        // clPremiumOnly visible on the paid product is the locked mark that a customer without a
        // plan sees.
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.clPremiumOnly).visibility)

        // Its cover is the product's own (its colour, #2E6F95), not the grey placeholder.
        val cover = paid.findViewById<ImageView>(R.id.ivProduct)
        // Samples the pixel at half the width and a third of the height, masking off alpha so only
        // RGB is compared; null until the ImageView holds a BitmapDrawable.
        fun colour() = (cover.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 3) and 0xFFFFFF }
        // Polls until the sampled colour equals the product's; a placeholder or a missing bitmap
        // keeps the wait going.
        Screen.waitUntil(activity) { colour() == 0x2E6F95 }
    }

    /** The carousel item of the product titled [title] (its content description starts with it). */
    private fun product(activity: Activity, title: String): View =
        Screen.findView(activity.window.decorView) { it.contentDescription?.startsWith("$title.") == true } ?: error("no product \"$title\" on screen")
}
