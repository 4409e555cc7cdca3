/*
 * Checks the session, then reports a banner click to three trackers, with the screen name, banner
 * size, carousel and banner positions, image and URL; only the two positions are non-null.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendBannerClick(
    screenName: String?,
    bannerSize: String?,
    carouselPosition: Int,
    bannerPosition: Int,
    bannerImage: String?,
    bannerUrl: String?
) {
    AppEvents.checkSession()
    FacebookUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
    FirebaseUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
    CleverTapUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
}
