/*
 * Lists product covers for a digital license exchange and lets the user pick one. Each ViewHolder
 * works out its cover size and margins from the screen width and resource values, with one layout
 * for tablets and another for phones. It highlights the card whose catalogId matches
 * selectedProduct, loads the cover through Coil with rounded corners, and shows a "read" sticker
 * when that is enabled. Tapping a card stores the product in selectedProduct, redraws the old and
 * new highlighted positions, and reports the product to the listener. selectedCardViewPosition is
 * state shared by binds and taps, and it holds the position last drawn as selected.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

/**
 * list is read by adapter position in both bind and the click handlers, so any change to it must
 * go with a matching notify call.
 */
class DigitalLicenseExchangeAdapter(
    var context: Context?,
    var list: ArrayList<Product>,
    val listId: Long,
    var selectedProduct: Product?,
    var showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<DigitalLicenseExchangeAdapter.ViewHolder>() {

    /**
     * Called from a tap on the whole row and also from a tap on the card.
     */
    interface DigitalLicenseExchangeAdapterListener {
        fun onDigitalLicenseSelectedItem(product: Product)
    }

    /**
     * Set only when a bound card matches selectedProduct, and it stays null until then; the next
     * card tap uses it to redraw and clear the old highlight.
     */
    private var selectedCardViewPosition: Int? = null

    var listener: DigitalLicenseExchangeAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        private var cvProduct: CardView? = itemView.findViewById(R.id.cvProduct)

        private var btStickerToRead: ImageButton? = itemView.findViewById(R.id.btStickerToRead)

        init {
            // getOrNull returns null for NO_POSITION (-1) or a stale index, so a tap on a holder
            // that is being removed does nothing.
            itemView.setOnClickListener {
                listener?.let {
                    val item = list.getOrNull(absoluteAdapterPosition) ?: return@let
                    it.onDigitalLicenseSelectedItem(item)
                }
            }
        }

        fun bind(product: Product) {
            val productImageUrl = AppUtil.getProductUrl(product)

            itemView.contentDescription = product.title

            cvProduct?.let { cvProduct ->
                cvProduct.setOnClickListener {
                    // NO_POSITION means the holder is detached or pending removal; going on would
                    // index list with -1.
                    if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    selectedProduct = product

                    // limpa o card anteriormente selecionado
                    // notifica o card anteriormente selecionado para zerar o background
                    selectedCardViewPosition?.let { lastSelectedCardViewPosition ->
                        notifyItemChanged(lastSelectedCardViewPosition)
                    }
                    // notifica o card selecionado para aplicar o backgroud e definir a posicao no objeto
                    notifyItemChanged(absoluteAdapterPosition)

                    // The item is read again from list at the current position, which is product
                    // unless the list changed without a notify.
                    listener?.let {
                        val item = list[absoluteAdapterPosition]
                        it.onDigitalLicenseSelectedItem(item)
                    }
                }

                // definir margem do cover
                val coverHeight: Int
                val screenItemWidth: Int
                val coverImageSize: Int

                /** Opção Screen Margin + Device Spacing Proportion + Covers per Screen (tablet) */
                if (Application.instance.appData.isTablet) {
                    val productListSpacingValue: Float = Kite.dimension.get(R.dimen.product_list_spacing_value_tablet_default)
                    val productListSpacingProportion: Int = Kite.integer.get(R.integer.product_list_spacing_proportion_tablet_default)
                    val productListSpaceCovers: Int = Kite.integer.get(R.integer.product_list_space_covers_tablet_default)

                    // largura do covers = ((tamanho da largura do dispositivo - espaçamento usado para as margens laterais) / numero de capas na tela)
                    val singleCoverWidth = ((UIUtil.getScreenWidth() - (productListSpacingValue * productListSpacingProportion)) / productListSpaceCovers).toInt()

                    // Example with a 1200 px screen, spacing 16 × proportion 5 and 5 covers: (1200
                    // − 80) / 5 = 224 px per cover.
                    val coversSideMargin: Int

                    // With equal spacing, four covers are taken out of the width and the rest is
                    // split into five gaps: (1200 − 896) / 5 = 60. Otherwise five covers are taken
                    // out: (1200 − 1120) / 5 = 16.
                    if (EnvironmentUtil.canApplyEqualSpacing()) {
                        coversSideMargin = ((UIUtil.getScreenWidth() - (singleCoverWidth * 4)) / 5.0f).toInt()
                    } else {
                        coversSideMargin = ((UIUtil.getScreenWidth() - (singleCoverWidth * 5)) / 5.0f).toInt()
                    }

                    // A null value passes through the cast, and the ?. calls below then skip it;
                    // params of any other type make the cast throw.
                    val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?

                    when {
                        (absoluteAdapterPosition % 4) == 0 -> {
                            // Positions fall into four columns. The first column gets the full
                            // margin on the left, the last column gets it on the right, and every
                            // other side gets half. Two neighbours together leave one full gap:
                            // with 60, that is 60 | 30+30 | … | 30+30 | 60.
                            layoutParams?.setMargins(coversSideMargin, coversSideMargin / 2, coversSideMargin / 2, 0)
                            cvProduct.layoutParams = layoutParams
                        }
                        (absoluteAdapterPosition % 4) == 1 -> {
                            layoutParams?.setMargins(coversSideMargin / 2, coversSideMargin / 2, coversSideMargin / 2, 0)
                            cvProduct.layoutParams = layoutParams
                        }
                        (absoluteAdapterPosition % 4) == 2 -> {
                            layoutParams?.setMargins(coversSideMargin / 2, coversSideMargin / 2, coversSideMargin / 2, 0)
                            cvProduct.layoutParams = layoutParams
                        }
                        else -> {
                            layoutParams?.setMargins(coversSideMargin / 2, coversSideMargin / 2, coversSideMargin, 0)
                            cvProduct.layoutParams = layoutParams
                        }
                    }

                    // Podcast covers are square and use their own corner radius; other covers are
                    // 2:3, so a width of 224 gives a height of 336.
                    if (ProductHelper.isPodcastType(product)) {
                        coverHeight = (singleCoverWidth * 1.0).toInt()

                        coverImageSize = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                    } else {
                        coverHeight = (singleCoverWidth * 1.5).toInt()

                        coverImageSize = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                    }
                    screenItemWidth = singleCoverWidth
                } else {
                    /** Opção Screen Margin + Device Spacing Proportion + Covers per Screen (celular) */
                    val productListSpacingValue: Float = Kite.dimension.get(R.dimen.product_list_spacing_value_default)
                    val productListSpacingProportion: Int = Kite.integer.get(R.integer.product_list_spacing_proportion_default)
                    val productListSpaceCovers: Int = Kite.integer.get(R.integer.product_list_space_covers_default)
                    // Phone example with 1080 px, spacing 16 × proportion 3 and 2 covers: (1080 −
                    // 48) / 2 = 516 px per cover.
                    val singleCoverWidth = ((UIUtil.getScreenWidth() - (productListSpacingValue * productListSpacingProportion)) / productListSpaceCovers).toInt()
                    // Two covers leave three gaps: (1080 − 1032) / 3 = 16. Only half of that, 8
                    // px, is used as the top margin, and the side margins are set to 0.
                    val coversBetweenDistance = ((UIUtil.getScreenWidth() - (singleCoverWidth * 2)) / 3.0f).toInt()
                    val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                    layoutParams?.setMargins(0, coversBetweenDistance / 2, 0, 0)
                    cvProduct.layoutParams = layoutParams

                    screenItemWidth = singleCoverWidth
                    if (ProductHelper.isPodcastType(product)) {
                        coverHeight = (singleCoverWidth * 1.0).toInt()

                        coverImageSize = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                    } else {
                        coverHeight = (singleCoverWidth * 1.5).toInt()

                        coverImageSize = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                    }
                }
                // Width and height are written into the same params object assigned above; these
                // lines throw if the card has no layout params.
                cvProduct.layoutParams.width = screenItemWidth
                cvProduct.layoutParams.height = coverHeight

                // The match is by catalogId rather than by object identity. The position is
                // recorded so that the next tap can clear this highlight.
                if (selectedProduct != null && list[absoluteAdapterPosition].catalogId == selectedProduct?.catalogId) {
                    cvProduct.background = context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }
                    selectedCardViewPosition = absoluteAdapterPosition
                } else {
                    // Recycled holders may still carry the highlight from an earlier product, so
                    // every card that does not match is reset to transparent.
                    cvProduct.background = context?.let { AppCompatResources.getDrawable(it, R.color.transparent) }
                }

                /** Loading Imagens **/
                context.let {

                    ivProduct?.let { ivProduct ->
                        val imageLoader = SingletonImageLoader.get(ivProduct.context)

                        val request = ImageRequest.Builder(ivProduct.context)
                            .data(productImageUrl)
                            .target(ivProduct)
                            .apply {
                                // The placeholder is tinted grey, an error shows the untinted
                                // placeholder, and the corner radius is the dimension chosen above
                                // for podcast or regular covers.
                                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                                error(R.drawable.ic_product_placeholder)
                                transformations(RoundedCornersTransformation(coverImageSize.toFloat()))
                            }
                            .build()
                        // The load runs asynchronously, so the image arrives after bind has
                        // returned.
                        imageLoader.enqueue(request)
                    }
                }
                setupSticker(product)
            }
        }

        private fun setupSticker(product: Product) {
            // The sticker shows only when the media type string equals "read" and
            // showMediaTypeIcon is true; in every other case it is hidden.
            if (ProductHelper.getProductMediaType(product) == "read" && showMediaTypeIcon) {
                showStickerToRead()
            } else {
                hideStickerToRead()
            }
        }

        private fun showStickerToRead() {
            btStickerToRead?.let { btStickerToRead ->
                btStickerToRead.visibility = View.VISIBLE

                btStickerToRead.setColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.stickerIconColor),
                    PorterDuff.Mode.SRC_IN
                )
                val background = btStickerToRead.background
                // The cast throws unless the button's background is a GradientDrawable; fill and
                // stroke colours come from the current theme, and the stroke width is 2 px.
                val shape = background as GradientDrawable
                shape.setColor(
                    Kite.color.get(Application.instance.appData.currentTheme.stickerBackgroundColor)
                )
                shape.setStroke(2, Kite.color.get(Application.instance.appData.currentTheme.stickerBorderColor))
            }
        }

        private fun hideStickerToRead() {
            btStickerToRead?.let {
                // GONE rather than INVISIBLE takes the sticker out of the layout, and it resets
                // the view on recycled rows.
                it.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitalLicenseExchangeAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the root's layout params are created.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_digital_license_exchange, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

}
