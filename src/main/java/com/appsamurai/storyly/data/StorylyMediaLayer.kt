/*
 * Holds a media layer's decoded settings, such as sizing, position, media URLs, colors, corner
 * radius, link and alt text. Its URLs are mutable so that replaceRetailMedia can later swap
 * placeholder tokens in them for a retail item's real links.
 */
package com.appsamurai.storyly.data

import com.appsamurai.storyly.retailmedia.layer.RetailMediaLayer
import com.appsamurai.storyly.retailmedia.layer.RetailMediaPlaceholders
import com.appsamurai.storyly.retailmedia.model.RetailImageMediaItem
import com.appsamurai.storyly.retailmedia.model.RetailMediaItem
import com.appsamurai.storyly.retailmedia.model.RetailVideoMediaItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields absent from the JSON take the defaults shown, and an unrecognized position string becomes
 * null through Position's serializer.
 */
@Serializable
internal data class StorylyMediaLayer(
  val sizing : Sizing? = null,
  val position : Position? = null,
  @SerialName("content_mode")
  val contentMode: Int = 1,
  @SerialName("image_url")
  var imageUrl: String? = null,
  @SerialName("video_url")
  var videoUrl: String? = null,
  @SerialName("thumbnail_url")
  var thumbnailUrl: String? = null,
  @SerialName("video_type")
  val videoType: MediaEnums.VideoType = MediaEnums.VideoType.Short,
  @SerialName("bg_color")
  val backgroundColor: Color2? = null,
  @SerialName("gradient_colors")
  val gradientColors: List<Color2>? = null,
  @SerialName("border_radius")
  val borderRadius: Float = 0f,
  @SerialName("outlink")
  val actionUrl: String? = null,
  @SerialName("is_bg")
  val isBackground: Boolean = false,
  @SerialName("alt_text")
  val altText: String? = null,
): ProductTextFormatter(), RetailMediaLayer {
  /**
   * Each URL that is set has its placeholder replaced, while a null URL stays null. A null item,
   * or one of the wrong type, replaces the token with an empty string.
   */
  override fun replaceRetailMedia(item: RetailMediaItem?) {
    // Inside apply, replace is the String's own, and its result is written back to the property.
    imageUrl?.apply {
      imageUrl = replace(RetailMediaPlaceholders.RETAIL_IMAGE_LINK_PLACEHOLDER, (item as? RetailImageMediaItem)?.imageUrl.orEmpty())
    }
    videoUrl?.apply {
      videoUrl = replace(RetailMediaPlaceholders.RETAIL_VIDEO_LINK_PLACEHOLDER, (item as? RetailVideoMediaItem)?.videoUrl.orEmpty())
    }
    thumbnailUrl?.apply {
      // The thumbnail is taken from the video item, so an image item clears this placeholder
      // rather than filling it.
      thumbnailUrl = replace(RetailMediaPlaceholders.RETAIL_THUMBNAIL_LINK_PLACEHOLDER, (item as? RetailVideoMediaItem)?.thumbnailUrl.orEmpty())
    }
  }
}
