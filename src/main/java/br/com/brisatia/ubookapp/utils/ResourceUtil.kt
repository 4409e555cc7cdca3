/*
 * Helpers for image and asset files: rendering a PictureDrawable into a bitmap, writing a bitmap
 * to a file in a chosen compression format, and copying a bundled asset to a file path. Errors are
 * logged through Logger instead of being thrown. saveBitmapToFile reports failure as false;
 * copyAssetFile gives the caller no result.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.PictureDrawable
import com.brisatia.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ResourceUtil {

    fun drawableToBitmap(drawable: PictureDrawable): Bitmap {
        // The bitmap takes the drawable's intrinsic size, and Bitmap.createBitmap throws if either
        // dimension is zero or negative.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(drawable.picture)
        return bitmap
    }

    fun saveBitmapToFile(imageFile: File, bm: Bitmap, format: Bitmap.CompressFormat, quality: Int): Boolean {
        var out: FileOutputStream? = null
        return try {
            out = FileOutputStream(imageFile)
            bm.compress(format, quality, out)
            out.close()
            true
        } catch (ex: IOException) {
            Logger.e("[ResourceUtil : saveBitmapToFile] Error when save file: " + ex.message)
            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            false
        }
    }

    fun copyAssetFile(context: Context, sourceFilename: String, targetFilename: String) {
        val assetManager = context.assets

        try {
            val inputStream = assetManager.open(sourceFilename)
            val outputStream = FileOutputStream(targetFilename)
            try {
                // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte asset
                // takes writes of 1024, 1024 and 452 bytes.
                val buffer = ByteArray(1024)
                var read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
            } catch (e: IOException) {
                Logger.e("[ResourceUtil : copyAssetFile] Failed to copy asset file: " + sourceFilename + " to: " + targetFilename)
            } finally {
                // Each stream closes in its own try, so a failure closing the input still lets the
                // output close.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            // Reached when the asset cannot be opened or the target file cannot be created, so no
            // copy happened.
            Logger.e("[ResourceUtil : copyAssetFile] Failed to copy asset file: {" + e + ".message}")
        }
    }
}
