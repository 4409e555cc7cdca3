/*
 * Holds a reader's display settings as a kotlinx.serialization type and keeps the EPUB font size
 * between 1 and 20. Font size changes and reads apply only when engine is exactly "ebook-epub".
 * For any other engine, the size is left alone and getFontSizeByEngine returns 0.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import com.brisatia.helper.EnvironmentHelper
import kotlin.jvm.JvmStatic
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class ReaderSettings : BaseModel {

    // Not part of the serialized form
    @Transient
    private var hasSetBrightness: Boolean = false
    var epubFontSize: Int = 0
    var theme: ReaderThemeEnum? = null
    var brightness: Float = 0f
    var engine: String? = null

    companion object {
        const val EPUB_MIN_FONT_SIZE = 1
        const val EPUB_MAX_FONT_SIZE = 20

        /**
         * Starts the font size at 10 and picks THEME_1 or THEME_2 from
         * EnvironmentHelper.isClaro(). Brightness stays 0 and engine stays null.
         */
        @JvmStatic
        fun newInstance(): ReaderSettings {
            val instance = ReaderSettings()

            instance.epubFontSize = 10

            if (EnvironmentHelper.isClaro()) {
                instance.theme = ReaderThemeEnum.THEME_1
            } else {
                instance.theme = ReaderThemeEnum.THEME_2
            }

            return instance
        }
    }

    fun fontSizeUp() {
        if (engine == "ebook-epub") {
            // From 10 this goes to 11; at 20 it stays 20.
            epubFontSize = if (epubFontSize < EPUB_MAX_FONT_SIZE) epubFontSize + 1 else EPUB_MAX_FONT_SIZE
        }
    }

    fun fontSizeDown() {
        if (engine == "ebook-epub") {
            // From 1 it stays 1, so the size never drops below the minimum.
            epubFontSize = if (epubFontSize > EPUB_MIN_FONT_SIZE) epubFontSize - 1 else EPUB_MIN_FONT_SIZE
        }
    }

    fun getFontSizeByEngine(): Int {
        return if (engine == "ebook-epub") epubFontSize else 0
    }

    fun hasSetBrightness(): Boolean {
        return hasSetBrightness
    }

    fun setHasSetBrightness(hasSetBrightness: Boolean) {
        this.hasSetBrightness = hasSetBrightness
    }
}
