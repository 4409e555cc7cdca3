/*
 * Reports a video tap: after the session check, the same screen, size, carousel and video
 * positions, image and URL go unchanged to Facebook, Firebase and CleverTap, in that order.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendVideoClick(
    screenName: String?,
    videoSize: String?,
    carouselPosition: Int,
    videoPosition: Int,
    videoImage: String?,
    videoUrl: String?
) {
    AppEvents.checkSession()
    FacebookUtils.onVideoClick(screenName, videoSize, carouselPosition, videoPosition, videoImage, videoUrl)
    FirebaseUtils.onVideoClick(screenName, videoSize, carouselPosition, videoPosition, videoImage, videoUrl)
    CleverTapUtils.onVideoClick(screenName, videoSize, carouselPosition, videoPosition, videoImage, videoUrl)
}
