package com.appsamurai.storyly.storylypresenter.storylylayer

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * QuizImageLoadListener is a RequestListener implementation for handling quiz image loading in the ButtonLayerItem.
 */
internal class QuizImageLoadListener(
    private val quizView: ButtonLayerItem,
) : RequestListener<Drawable> {

    /**
     * Invoked when the quiz image fails to load.
     *
     * @param e The GlideException representing the load failure, if available.
     * @param model The model used in the request.
     * @param target The Target for which the load failed.
     * @param isFirstResource True if this is the first resource ever loaded for this request, false otherwise.
     * @return Always false, so the target is still notified.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean,
    ): Boolean {
        // Counted atomically, so later failures in the same count are not reported again.
        if (quizView.failedLoads.incrementAndGet() == 1) {
            // Only the first failure is reported, on the main thread
            Handler(Looper.getMainLooper()).post {
                quizView.onLayerLoadFail()
            }
        }
        return false
    }

    /**
     * Invoked when the image is successfully loaded.
     *
     * @param resource The loaded image drawable.
     * @param model The model used in the request.
     * @param target The Target for which the load succeeded.
     * @param dataSource The source of the loaded data.
     * @param isFirstResource True if this is the first resource ever loaded for this request, false otherwise.
     * @return Always false, so the target is still notified.
     */
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        // The ready callback fires only once the count matches the image count; the counter is
        // then reset for the next load. Failed images never add to the count.
        val totalLoaded = quizView.loadedCount.incrementAndGet()
        if (totalLoaded == quizView.storylyLayer.images.size) {
            quizView.loadedCount.set(0)
            quizView.onImageReady()
        }
        return false
    }
}
