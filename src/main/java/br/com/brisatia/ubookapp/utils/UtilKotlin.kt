/*
 * Static helpers for product screens: they push fragments onto a back stack, build sized catalog
 * image URLs, draw a reading-progress ring, map a product's catalogType to a display label, and
 * collapse or expand synopsis text. The synopsis path runs in a fixed order. synopsisView waits
 * for the first layout pass. It then calls addShowMoreDots, which truncates the text and, through
 * addColor, stores the truncated spannable in the TextView's tag. Only after that does readMore
 * wire the expand and collapse clicks. The collapse click restores the text from that tag.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.util.Logger
import java.util.Locale

// conteúdo responsável por manter métodos de utilidade de decidir o descritivo que irá ser exibido no item do produto.

class UtilKotlin {

    companion object {

        /**
         * Number of lines shown while a synopsis is collapsed; synopsisView truncates only when
         * the laid-out text exceeds this.
         */
        private const val lineReadMore = 4
        /**
         * Line cap applied after the user expands a synopsis.
         */
        private const val lineMaxReadMore = 30
        private var more: String? = null
        private var less: String? = null


        @JvmStatic
        fun addFragment(fragment: Fragment?, fm: FragmentManager) {

            // A null fragment or a destroyed manager makes the call a silent no-op.
            if (fragment != null && !fm.isDestroyed) {

                // Reads the parent of the first fragment already in this manager, so a manager
                // with no fragments skips the placeholder check entirely.
                val parent = fm.fragments.firstOrNull()?.parentFragment

                // Refuses to add when the parent's view has no fragment_placeholder container,
                // because add() below targets that id.
                if (parent != null && parent.view?.findViewById<View>(R.id.fragment_placeholder) == null) {
                    Logger.e("[UtilKotlin : addFragment] " + parent.javaClass.simpleName + " has no fragment_placeholder")
                    return
                }

                val transaction: FragmentTransaction = fm.beginTransaction()

                // The current primary navigation fragment is capped at STARTED while the new fragment is added.

                val primaryNavigationFragment: Fragment? = fm.primaryNavigationFragment

                if (primaryNavigationFragment != null) {
                    transaction.setMaxLifecycle(primaryNavigationFragment, Lifecycle.State.STARTED)
                }

                // Each call pushes one back-stack entry, so back undoes it;
                // commitAllowingStateLoss still commits after the host has saved its state.
                transaction
                        .add(R.id.fragment_placeholder, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
            }
        }

        /**
         * Recupera a url tratada no tamanho adequado para exibição da imagem de capa.
         *
         * @param imageName Nome do arquivo;
         * @param type Tipo de imagem a ser obtido;
         * @param context contexto usado para obter a densidade da tela (nulo usa densidade 1).
         * @return String com a url correta do arquivo da Imagem.
         */
        @JvmStatic
        fun getRadioImageUrl(imageName: String?, type: String?, context: Context?): String {

            // Density is bucketed to 1, 2 or 3; with no context the base size is used unchanged.
            val densityDpiFactor = if (context != null) {
                getDensity(context)
            } else {
                1F
            }

            var heightImage = 0F
            var widthImage = 0F

            var imageType = type

            // Unknown or null types fall through with an empty type segment and 0x0 size, e.g.
            // ".../catalog//0x0/name".
            when (imageType) {
                "COVER" -> {
                    // Cover is square: at density 2.75, getDensity returns 2, giving 1600x1600.
                    heightImage = 800F * densityDpiFactor
                    widthImage = heightImage
                    imageType = RadioImageTypeEnum.COVER.value
                }
                "FEATURED_THUMBNAIL" -> {
                    // Note the URL puts height first: a featured thumbnail at density 2 becomes
                    // "668x200".
                    heightImage = 334F * densityDpiFactor
                    widthImage = 100F * densityDpiFactor
                    imageType = RadioImageTypeEnum.FEATURED_THUMBNAIL.value
                }

                "THUMBNAIL" -> {
                    heightImage = 160F * densityDpiFactor
                    widthImage = 100F * densityDpiFactor
                    imageType = RadioImageTypeEnum.THUMBNAIL.value
                }

                else -> {
                    imageType = ""
                }
            }
            // A null imageName is concatenated as the text "null".
            return (MarketplaceHelper.getMarketplaceMediaUrl()
                    + "/catalog/"
                    + imageType
                    + "/" + heightImage.toInt()
                    + "x" + widthImage.toInt()
                    + "/" + imageName).also {
                Logger.v("[AppUtil : getRadioImageUrl] Image to download (" + heightImage.toInt() + "x" + widthImage.toInt() + "): " + it)
            }
        }

        @JvmStatic
        fun getRadioImageUrlWhitDensityDefault(imageName: String?, type: String): String {
            // Null context forces the factor 1, so a COVER request yields 800x800.
            return getRadioImageUrl(imageName, type, null)
        }

        private fun getDensity(context: Context): Float {
            val density = context.resources.displayMetrics.density

            // Floors the real density to 3, 2 or 1: 3.5 gives 3, 2.75 gives 2, 1.5 gives 1.
            if (density >= 3.0f) {
                return 3f

            } else if (density >= 2.0f) {
                return 2f

            } else {
                return 1f
            }
        }

        /**
         * Desenha um arco de progresso e o define como fundo da imagem.
         *
         * @param imageView      Imagem que recebe o fundo;
         * @param percent        Percentual de leitura;
         * @param colorInt       Cor do percentual de leitura;
         * @param context        Contexto usado para obter os recursos;
         */
        @JvmStatic
        fun paintCircleImage(imageView: ImageView, percent: Int, colorInt: Int, context: Context) {

            // Fixed 300x300 canvas; the view scales it as its background.
            val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)

            val paint = Paint()

            // A zero percent is drawn as 2% (a 7.2° arc) so some progress mark stays visible.
            val progress = if (percent == 0) 2 else percent

            // colorInt is resolved through Kite.color, so it is passed as a resource id, not a
            // packed ARGB value.
            paint.color = Kite.color[colorInt]
            paint.strokeWidth = 20F

            val oval = RectF()
            paint.style = Paint.Style.STROKE
            // The 10px inset equals half the 20px stroke, so the stroke's outer edge touches the
            // bitmap border without clipping.
            oval.set(10f, 10f, 290f, 290f)
            // Starts at 270° (the top) and sweeps clockwise by 3.6° per percent: 25% draws a 90°
            // quarter arc.
            canvas.drawArc(oval, 270f, 360f * progress / 100.toFloat(), false, paint)
            paint.strokeWidth = 0F

            // setting the resultant bitmap
            val drawable = BitmapDrawable(context.resources, bitmap)
            imageView.background = drawable
        }

        // Monta o texto do descritivo do tipo de conteúdo do produto.
        @JvmStatic
        fun descriptionContextSecondType(product: Product): String {
            return descriptionProductContentTypeSecondEnum(product)
        }


        // Decide o descritivo do tipo de conteúdo a partir do catalogType do produto.
        // Para uplay, verifica se é uma série ou um documentário, exceto em algumas marcas, que exibem "Audiolivros".
        @JvmStatic
        fun descriptionProductContentTypeSecondEnum(product: Product): String {

            var contentTypeDescription = ""

            // Any catalogType not listed, or null, leaves the label as the empty string.
            when (product.catalogType) {
                "book" -> {
                    contentTypeDescription = Kite.string[R.string.description_product_content_type_audiobooks]
                }

                "podcast" -> {
                    // Returns immediately, unlike the other branches, which fall through to the
                    // final return.
                    return Kite.string[R.string.description_product_content_type_podcasts]
                }

                "newspaper", "magazine", "ebook-magazine", "ebook-newspaper" -> {
                    contentTypeDescription = Kite.string[R.string.description_product_content_type_newsstand]
                }

                "abridgment" -> {
                    contentTypeDescription = Kite.string[R.string.description_product_content_type_abridgments]
                }

                "ebook" -> {
                    contentTypeDescription = Kite.string[R.string.description_product_content_type_ebooks]
                }

                "uplay" -> {
                    // In the five listed environments every uplay product is labelled as
                    // audiobooks instead of series or documentaries.
                    contentTypeDescription = if (!EnvironmentHelper.isEstudaMais()
                            && !EnvironmentHelper.isMaisLeitura()
                            && !EnvironmentHelper.isBrisatiaGo()
                            && !EnvironmentHelper.isRefuturiza()
                            && !EnvironmentHelper.isMiniBooks()) {

                        when {
                            // Case trace: isSerie with serieId 0 gives series; not isSerie with
                            // serieId 0 gives documentaries; any non-zero serieId gives series
                            // regardless of isSerie.
                            product.isSerie && product.serieId == 0L ->
                                // Séries
                                Kite.string[R.string.description_product_content_type_series]
                            product.serieId == 0L ->
                                // Documentários
                                Kite.string[R.string.description_product_content_type_documentaries]
                            else -> // Séries
                                Kite.string[R.string.description_product_content_type_series]
                        }
                    } else {
                        // Áudiolivros
                        Kite.string[R.string.description_product_content_type_audiobooks]
                    }
                }
            }
            return contentTypeDescription
        }

        /**
         * A null product makes let yield null, which never equals "EBOOK", so the result is false.
         */
        @JvmStatic
        fun isEbookType(product: Product?) =
                product?.let { ProductHelper.getContentTypeFromCatalogType(product.catalogType).uppercase(Locale.getDefault()) } == "EBOOK"

        /**
         * Unlike isEbookType, a null product throws NullPointerException here.
         */
        @JvmStatic
        fun isUPlayType(product: Product?) =
                ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "UPLAY"

        /**
         * Same non-null precondition as isUPlayType.
         */
        @JvmStatic
        fun isNewsstandType(product: Product?) =
                ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "NEWSSTAND"

        /**
         * lineReadMore is the collapsed line count and lineReadLess the expanded cap; the
         * parameter hides the companion constant of the same name.
         */
        fun readMore(value: String, lineReadMore: Int, lineReadLess: Int, textViewValue: TextView, textViewReadLess: TextView,
                     vReadMore: View, readMore: String) {

            val readMoresString = " $readMore"
            val numberofLines: Int = lineReadMore

            textViewValue.maxLines = numberofLines

            // The expand click acts only while maxLines still equals the collapsed count, so
            // repeated taps while expanded do nothing.
            vReadMore.setOnClickListener {
                val mockLimit = lineReadMore

                if (textViewValue.maxLines == mockLimit) {
                    // Replaces the truncated "... more" text with the full synopsis before raising
                    // the line cap.
                    textViewValue.text = value
                    textViewValue.maxLines = lineReadLess
                    textViewReadLess.visibility = View.VISIBLE
                }

            }

            // The collapse click restores the truncated text from the tag that addColor stored.
            // That text is plain after toString, so addColor is run again to recolor the trailing
            // label.
            textViewReadLess.setOnClickListener {
                if (textViewValue.maxLines != numberofLines) {
                    val mockLimit = numberofLines

                    textViewValue.text = textViewValue.tag.toString()
                    addColor(textViewValue, textViewValue.text.toString(), readMoresString)
                    textViewValue.maxLines = mockLimit

                    textViewReadLess.visibility = View.INVISIBLE
                }
            }

            // Starts collapsed with the collapse control hidden but still taking layout space.
            textViewReadLess.visibility = View.INVISIBLE
        }

        /**
         * Needs a laid-out TextView with more than lineReadMore lines. layout is read directly, so
         * calling it before layout, or with fewer lines, fails.
         */
        fun addShowMoreDots(tvStringHolder: TextView, lineReadMore: Int, readMore: String) {
            var statement = readMore

            statement = " $statement"

            var readMoreTxt = ""

            // The first lineReadMore-1 lines are copied verbatim; only the final kept line is cut.
            for (i in 0 until lineReadMore) {
                val lineStart = tvStringHolder.layout.getLineStart(i)
                val lineEnd = tvStringHolder.layout.getLineEnd(i)
                val currentLine = tvStringHolder.text.subSequence(lineStart, lineEnd)

                if (i < lineReadMore) {
                    if (i == lineReadMore - 1) {
                        //last line
                        val lastLine = currentLine.toString()
                        // trimIndent drops the leading indentation of the last line before it is
                        // scanned.
                        val trimmedLine = lastLine.trimIndent()
                        var lastLineIndex = 2

                        if (trimmedLine.length > 2) {
                            // Scans from index 2 for the first space, keeping just the first word.
                            // "the quick fox" stops at index 3 and keeps "the".
                            while (trimmedLine.length > lastLineIndex) {
                                if (trimmedLine.substring(lastLineIndex, lastLineIndex + 1) == " ") {
                                    break
                                }
                                lastLineIndex++
                            }
                        }
                        // If no space is found, lastLineIndex reaches the length and nothing of
                        // the last line is kept; lines of two characters or fewer are also
                        // dropped.
                        readMoreTxt += if (trimmedLine != "" && trimmedLine.isNotEmpty() && trimmedLine.length > lastLineIndex) {
                            trimmedLine.substring(0, lastLineIndex)
                        } else {
                            ""
                        }
                    } else {
                        readMoreTxt += currentLine
                    }
                }
            }

            if (readMoreTxt.isNotEmpty()) {
                // Yields text such as "…the... more", where the leading space of statement
                // separates the dots from the label.
                readMoreTxt = "$readMoreTxt..."
                readMoreTxt += statement
            }

            addColor(tvStringHolder, readMoreTxt, statement)
        }

        private fun addColor(tvStringHolder: TextView, textReadMore: String, readMoresString: String) {
            val str = textReadMore
            val ss = SpannableString(str)

            // Index where the appended label (with its leading space) begins. For "abc... Ver
            // mais", length 15, and label " Ver mais", length 9, it is 6, the space.
            val spannableStringLength = str.length - readMoresString.length
            val valueTo = str.length

            ss.setSpan(null, spannableStringLength + 1, valueTo, 0)
            ss.setSpan(RelativeSizeSpan(1f), spannableStringLength + 2, valueTo - 1, 0)

            // add color to text from index to lenght
            val foregroundColorSpan = ForegroundColorSpan(Kite.color[Application.getInstance().appData.currentTheme.readMoreColor])
            // Colors from one past the space to the end, i.e. just "Ver mais" at 7..15, using the
            // theme's readMoreColor.
            ss.setSpan(foregroundColorSpan, spannableStringLength + 1, valueTo, 0)

            // set that to textvie
            tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
            tvStringHolder.setText(ss, TextView.BufferType.SPANNABLE)
            // Saves the truncated spannable so readMore's collapse click can restore it later.
            tvStringHolder.tag = tvStringHolder.text
        }

        @JvmStatic
        fun convertDpToPixel(densityDpiScreen: Float, dp: Float): Float {
            // Multiplies by the density factor: 16dp at density 2 is 32px.
            return dp * densityDpiScreen
        }

        @JvmStatic
        fun convertPixelsToDp(densityDpiScreen: Float, px: Float): Float {
            // Inverse of convertDpToPixel: 32px at density 2 is 16dp.
            return px / densityDpiScreen
        }

        @JvmStatic
        fun putAlphaImage(interval: Int): Float {
            // Checked top-down, so each band covers 100 units: 450 falls in the <500 band and
            // gives 0.80. Negative values give 1f and 1500 or more gives 0.30f.
            return when {
                interval < 100 -> 1f
                interval < 200 -> 0.95f
                interval < 300 -> 0.90f
                interval < 400 -> 0.85f
                interval < 500 -> 0.80f
                interval < 600 -> 0.75f
                interval < 700 -> 0.70f
                interval < 800 -> 0.65f
                interval < 900 -> 0.60f
                interval < 1000 -> 0.55f
                interval < 1100 -> 0.50f
                interval < 1200 -> 0.55f
                interval < 1300 -> 0.45f
                interval < 1400 -> 0.40f
                interval < 1500 -> 0.35f
                else -> 0.30f
            }
        }


        /**
         * Mostra a sinopse com o limite de quatro linhas. Caso a sinopse possua uma quantidade
         * de linhas maior que quatro, ele mostra o botão "VER MAIS".
         * Se o botão for clicado, o texto completo é mostrado.
         *
         * @param tvChapterSynopsis TextView usada como container do texto da sinopse
         * @param tvReadLess Botão encarregado por retornar
         * @param synopsis sinopse a ser exibida.
         * @param vReadMore Container do texto que pode ser clicado para expandir o texto.
         *
         */
        @JvmStatic
        fun synopsisView(tvChapterSynopsis: TextView, tvReadLess: TextView, synopsis: String, vReadMore: View) {
            // Stored in the shared companion fields, so the last call overwrites them for every
            // caller.
            more = " " + Kite.string[R.string.viewMore]
            less = " " + Kite.string[R.string.viewLess]
            // Converts the HTML synopsis to plain text, dropping markup and keeping only the
            // characters.
            val strSynopsis: String = Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT).toString()

            tvChapterSynopsis.text = strSynopsis

            tvReadLess.setTextColor(Kite.color[Application.getInstance().appData.currentTheme.readMoreColor])

            // lineCount is only valid after layout, so the decision is deferred to the first
            // pre-draw.
            tvChapterSynopsis.viewTreeObserver
                    .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                        override fun onPreDraw(): Boolean {
                            // Removing itself first makes the truncation run once, not on every
                            // frame.
                            tvChapterSynopsis.viewTreeObserver.removeOnPreDrawListener(this)

                            tvReadLess.visibility = View.INVISIBLE

                            // A synopsis of four lines or fewer is left whole. In that case no
                            // click listener is attached to vReadMore by this call.
                            if (tvChapterSynopsis.lineCount > lineReadMore) {
                                addShowMoreDots(tvChapterSynopsis, lineReadMore, Kite.string[R.string.viewMore])
                                // Must follow addShowMoreDots, because readMore's collapse path
                                // relies on the tag that addShowMoreDots writes.
                                readMore(strSynopsis, lineReadMore, lineMaxReadMore, tvChapterSynopsis, tvReadLess, vReadMore, Kite.string[R.string.viewMore])
                            }

                            // Returning true lets the current frame draw with the updated text.
                            return true
                        }
                    })
        }
    }
}
