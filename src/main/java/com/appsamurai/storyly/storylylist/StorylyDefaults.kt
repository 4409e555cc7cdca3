/*
 * Fallback values for group list styling, parsed once when the object is first accessed.
 */
package com.appsamurai.storyly.storylylist

import android.graphics.Color
import com.appsamurai.storyly.StoryGroupAnimation
import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.data.VerticalPosition

internal object StorylyDefaults {
    val defaultOrientation = StoryGroupListOrientation.Horizontal
    val defaultBackgroundColor = Color.parseColor("#F0F0F0")
    /**
     * The #AARRGGBB form gives alpha 0x80, about half opacity; both seen entries are the same
     * color, and each list holds two entries.
     */
    val seenColors = listOf(Color.parseColor("#80DBDBDB"), Color.parseColor("#80DBDBDB"))
    val unseenColors = listOf(Color.parseColor("#F8D247"), Color.parseColor("#E030AC"))
    val defaultAnimation = StoryGroupAnimation.Disabled
    val primaryColor = Color.parseColor("#CC2D75")
    val secondaryColor = Color.parseColor("#F77923")
    val defaultTextColor = Color.parseColor("#F9F8F8")
    val accentColor = Color.parseColor("#F77923")
    val defaultLabelColor = Color.parseColor("#F9F8F8")

    /**
     * Used by EnergizedSettingBuilder when the styling gives no cover position.
     */
    val defaultCoverPosition = VerticalPosition.Bottom
}
