/*
 * Builds the product detail screen's list from two kinds of rows, a top block and a synopsis
 * block, choosing the holder by matching each item's type against ProductDetailsDataTypeEnum
 * ordinals. The top holder's init inflates a button layout that depends on access, looks up its
 * views and wires the favorite icon, the not-purchased link, share and the premium-only banner
 * once per holder. productDetailsTop then fills the text and the play and subscribe state on every
 * bind. A favorite toggle flips the icon at once, calls MyProductSystemService on the IO
 * dispatcher and comes back to the main thread for toasts. The adapter is its own CoroutineScope
 * on the main dispatcher, and the single product and listId given to the constructor drive every
 * row.
 */
package br.com.brisatia.ubookapp.ui.product.detail.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.listener.ProductDetailsListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.repository.MyProductRepository
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every row describes the same product and listId; listData only decides how many rows there are
 * and which type each has. The two icon resources are the images for a product that is or is not
 * in the list.
 */
class ProductDetailsTopAdapter(
        val context: Context?,
        private var listData: ArrayList<ProductDetailsDataItem>?,
        val product: Product,
        val listId: Long,
        private var view: View,
        private var productInMyProductListCheckedIconRes: Int,
        private var productInMyProductListUncheckedIconRes: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Coroutines launched without a dispatcher run on the main thread; the context holds no Job,
     * so they are not children of any job owned by the adapter.
     */
    override val coroutineContext = Dispatchers.Main
    private var listener: ProductDetailsListener? =
            null

    /**
     * Maps the value from getItemViewType to a holder: the TOP and SYNOPSIS ordinals get their own
     * layouts, and any other value gets an EmptyViewHolder, so an unknown type still yields a row
     * instead of throwing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ProductDetailsDataTypeEnum.TOP.ordinal -> {
                return ProductDetailsTopViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutForTopProductDetails(), parent, false))
            }
            ProductDetailsDataTypeEnum.SYNOPSIS.ordinal -> {
                return SynopsisViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutForSynopsis(), parent, false))
            }
            else -> {
                return EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false))
            }
        }
    }

    /**
     * Clearing and then setting the listener leaves one click handler per bind, which toggles the
     * favorite state and redraws imFavorite.
     */
    private fun setMyProductButtonChecked(viewHolder: ProductDetailsTopViewHolder) {
        viewHolder.btFavorite?.setOnClickListener(null)
        viewHolder.btFavorite?.setOnClickListener {
            onFavoriteCheckedChanged(viewHolder.imFavorite!!)
        }
    }

    /**
     * Called from onBindViewHolder for the top row and only rewires the favorite button; the
     * icon's first state is set in the holder's init.
     */
    private fun checkProductAsFavorite(viewHolder: ProductDetailsTopViewHolder, product: Product) {
        setMyProductButtonChecked(viewHolder)
    }

    //funcao do favorite
    private fun onFavoriteCheckedChanged(imageView: ImageView) {
        // The repository lookup decides the direction: if the product is already stored for this
        // list it is removed, otherwise it is added. The icon changes right away and is not
        // revisited when the background call returns.
        if (MyProductRepository.hasByCatalogIdAndListId(this.product.catalogId, this.listId)) {
            onRemoveFavorite(context, product)
            changeImageFavorite(imageView, false)
        } else {
            onAddFavorite(context, product)
            changeImageFavorite(imageView, true)
        }
        // Runs after either branch, while the add or remove coroutine may still be in flight.
        EventFavorite(true)
    }

    /**
     * Sends the analytics event and the server add with the customer token on the IO dispatcher,
     * then switches to the main thread. The toast uses the application context and appears only
     * when data.added is true and the passed context is non-null.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onAddFavoriteProduct(product.catalogType, product.catalogId, product.title)
            val data = MyProductSystemService.add(
                    product.catalogId,
                    listId,
                    CustomerHelper.token
            )

            withContext(Dispatchers.Main) {
                context?.let { ctx ->
                    if (data.added) {
                        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Mirrors onAddFavorite for removal, and also stops playback of this product if it is playing
     * and stops its download before switching back to the main thread.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onRemoveFavoriteProduct(product.catalogType, product.catalogId, product.title)
            val data = MyProductSystemService.remove(
                    product.catalogId,
                    listId,
                    CustomerHelper.token
            )

            // These two calls come before the data.removed check, so they run whatever the server
            // answered.
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            DownloadBackgroundService.actionStop(Application.instance, product.catalogId, 0, true)

            withContext(Dispatchers.Main) {
                context?.let { ctx ->
                    if (data.removed) {
                        // Unlike the add path, an EventFavorite is built here only after the
                        // server confirms the removal.
                        EventFavorite(true)
                        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Only chooses between the two constructor icon resources; callers pass the state they expect
     * after the toggle.
     */
    private fun changeImageFavorite(imFavorite: ImageView, isFavorite: Boolean) {
        if (isFavorite) {
            imFavorite.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * Rows whose type is neither TOP nor SYNOPSIS, such as those shown by EmptyViewHolder, get no
     * binding.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        when (itemType) {
            ProductDetailsDataTypeEnum.TOP.ordinal -> {
                val productDetailsTopHolder =
                        viewHolder as ProductDetailsTopViewHolder
                productDetailsTop(productDetailsTopHolder, position)
                checkProductAsFavorite(productDetailsTopHolder, product)
            }

            ProductDetailsDataTypeEnum.SYNOPSIS.ordinal -> synopsisHolder(viewHolder as SynopsisViewHolder)
        }
    }

    /**
     * Runs on every bind of the top row, while view lookups and one-off wiring happen in the
     * holder's init.
     */
    private fun productDetailsTop(holder: ProductDetailsTopViewHolder, position: Int) {

        // imPoint is dereferenced with !!, so the top layout must contain ivPoint.
        holder.imPoint!!.setColorFilter(Kite.color.get(R.color.colorPrimary))
        // The rounded background is applied only when the layout contains imBorder; its tint comes
        // from the current theme's detail background color.
        if (holder.imBorder != null) {
            val color1 =
                    Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            val draw2 =
                    Kite.drawable.get(R.drawable.shape_background_rounded_home)
            val wrappedDrawabledrawable2 = DrawableCompat.wrap(draw2)
            DrawableCompat.setTint(wrappedDrawabledrawable2, color1)
            holder.imBorder!!.background = draw2
        }

        holder.tvTitle?.text = product.title
        holder.tvSubTitle?.text = UtilKotlin.descriptionContextSecondType(product)

        // A duration of 0 hides the label; any other value is formatted by
        // UIUtil.getFormattedDuration and shown.
        val formattedDuration = product.duration
        if (formattedDuration != 0) {
            val duration = UIUtil.getFormattedDuration(formattedDuration)
            holder.tvDuration?.text = duration
            holder.tvDuration?.visibility = View.VISIBLE
        } else {
            holder.tvDuration?.visibility = View.GONE
        }

        // When the product flags expiry, the label shows the day count that Utils.getNumberOfDays
        // derives from expireDate, put into the product_availability_text format.
        if (product.notifyExpiration) {
            holder.tvProductAvailability?.text = Kite.string.get(R.string.product_availability_text, Utils.getNumberOfDays(product.expireDate))
            holder.tvProductAvailability?.visibility = View.VISIBLE
        } else {
            holder.tvProductAvailability?.visibility = View.GONE
        }

        // Runs after the duration block, so for ebooks and podcasts it overrides a duration that
        // was just shown; INVISIBLE keeps the dot's space in the layout, while GONE removes the
        // duration's space.
        if (UtilKotlin.isEbookType(product) || ProductHelper.isPodcastType(product)) {
            holder.imPoint!!.visibility = View.INVISIBLE
            holder.tvDuration?.visibility = View.GONE
        }

        // Licence-only builds offer no preview or subscription: the customer either opens the full
        // product or sees the not-purchased link.
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            val data = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())

            //Produto já comprado
            if (data.canAccess) {
                // The media type "listen" gets the listen label; every other type is treated as
                // reading and also loses the play icon.
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                    holder.imPlay?.visibility = View.GONE
                }
                // Passes false in the position where the other branch passes usePreview, so the
                // product opens without preview.
                holder.btPlay?.setOnClickListener { ctx ->
                    AppUtil.openProduct(
                            ctx.context,
                            product,
                            -1,
                            false,
                            listId,
                            trackAccess = true,
                            origin = "Details",
                            oSignature = null
                    )
                }
                holder.btSubscribe?.visibility = View.GONE
                holder.tvProductNotPurchased?.visibility = View.GONE
            }
            //Produto não comprado
            else {
                // Both action buttons disappear and the not-purchased text becomes the way
                // forward; its click, wired in the holder's init, opens the marketplace.
                holder.btSubscribe?.visibility = View.GONE
                holder.btPlay?.visibility = View.GONE
                holder.tvProductNotPurchased?.visibility = View.VISIBLE
            }

        } else {
            // usePreview is used by the read branch, while the listen branch calls needUsePreview
            // again; both ask the same question about the same product.
            val usePreview = CustomerHelper.needUsePreview(product)
            if (ProductHelper.getProductMediaType(product) == "listen") {

                // For a customer who needs a preview, the button is offered only when the product
                // has sample audio; for example, an empty sampleAudio hides btPlay entirely.
                if (CustomerHelper.needUsePreview(product)) {
                    if (showButtonPreviewListen(product)) {
                        holder.txPlay?.text =
                                Kite.string.get(R.string.product_details_listen_preview)
                    } else {
                        holder.btPlay?.visibility = View.GONE
                    }
                } else {
                    holder.txPlay?.text =
                            Kite.string.get(R.string.product_details_listen)
                    holder.btSubscribe?.visibility = View.GONE
                    holder.tvProductNotPurchased?.visibility = View.GONE
                }
            } else {
                // For reading, a preview needs a PDF or EPUB preview; without one only the txPlay
                // label is hidden, not the btPlay container.
                if (usePreview) {
                    if (showButtonPreviewRead(product)) {
                        holder.txPlay?.text = Kite.string.get(R.string.read_preview)
                    } else {
                        holder.txPlay?.visibility = View.GONE
                    }
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                }
                holder.imPlay?.visibility = View.GONE
            }
            // The preview decision is taken again when the button is tapped, so a change in
            // customer state between bind and tap is taken into account.
            holder.btPlay?.setOnClickListener { ctx ->
                val usePreview = CustomerHelper.needUsePreview(product)
                AppUtil.openProduct(
                        ctx.context,
                        product,
                        -1,
                        usePreview,
                        listId,
                        trackAccess = true,
                        origin = "Details",
                        oSignature = null
                )
            }

            if (CustomerHelper.subscriptionActive()) {
                // Assinantes (autenticados) não vêem este botão
                holder.btSubscribe?.visibility = View.GONE
            } else {
                // Non-subscribers get the subscribe button colored from the current theme;
                // btSubscribe is dereferenced with !!, so the inflated access layout must contain
                // it here.
                holder.btSubscribe?.setTextColor(
                        Kite.color.get(
                                Application.instance.appData.currentTheme.buttonTextColor
                        )
                )
                ViewCompat.setBackgroundTintList(
                        holder.btSubscribe!!, ColorStateList
                        .valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor))
                )
                holder.btSubscribe!!.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context)
                    }
                })
            }
        }
    }

    /**
     * True when at least one of the PDF or EPUB preview fields is non-empty; a product with both
     * empty gets no read-preview label.
     */
    private fun showButtonPreviewRead(product: Product): Boolean {
        return product.pdfPreview != "" || product.epubPreview != ""
    }

    /**
     * Used only for audio; a non-empty sampleAudio is enough to offer the listen preview.
     */
    private fun showButtonPreviewListen(product: Product): Boolean {
        return product.sampleAudio != ""
    }

    /**
     * All three synopsis views are required by the !! checks; UtilKotlin.synopsisView receives
     * them with the product synopsis and the nullable adapter context.
     */
    private fun synopsisHolder(holder: SynopsisViewHolder) {
        UtilKotlin.synopsisView(
                context, holder.tvSynopsis!!, holder.tvReadLess!!,
                product.synopsis, holder.vReadMore!!
        )
    }

    /**
     * A null list gives zero rows, so getItemViewType, which dereferences listData with !!, is not
     * reached.
     */
    override fun getItemCount(): Int {
        return if (listData != null) listData?.size!! else 0
    }

    /**
     * Each item's type must be a ProductDetailsDataTypeEnum ordinal to match the checks in
     * onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return listData!![position].type
    }

    fun setListener(listener: ProductDetailsListener) {
        this.listener = listener
    }

    /**
     * Layout hook that onCreateViewHolder uses for the top row; getLayoutForSynopsis below plays
     * the same part for the synopsis row.
     */
    @LayoutRes
    protected fun getLayoutForTopProductDetails(): Int =
            R.layout.list_item_product_details_top

    @LayoutRes
    protected fun getLayoutForSynopsis(): Int =
            R.layout.list_item_product_details_synopsis

    /**
     * Adds one of two button layouts to the container: the cannot-access one when this customer
     * needs a preview of the product, the can-access one otherwise. It runs once per top holder,
     * so the choice is fixed when the holder is created.
     */
    fun inflaterAccess(buttonLayout: RelativeLayout) {
        if (CustomerHelper.needUsePreview(product)) {
            buttonLayout.addView(
                    LayoutInflater.from(buttonLayout.context)
                            .inflate(R.layout.list_item_product_details_top_cannot_access, buttonLayout, false)
            )
        } else {
            buttonLayout.addView(
                    LayoutInflater.from(buttonLayout.context)
                            .inflate(R.layout.list_item_product_details_top_can_access, buttonLayout, false)
            )
        }
    }

    /**
     * Created for each top row; findViewById returns null when a layout lacks an id, which is why
     * most uses of these fields go through ?. and the !! uses mark views that must exist.
     */
    inner class ProductDetailsTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val imPoint = itemView.findViewById<ImageView>(R.id.ivPoint)
        val tvProductAvailability = itemView.findViewById<TextView>(R.id.tvProductAvailability)
        val clPremiumOnly = itemView.findViewById<View>(R.id.clContainerPremiumOnly)
        var tvProductNotPurchased = itemView.findViewById<TextView>(R.id.tvProductNotPurchased)
        val tvDuration = itemView.findViewById<TextView>(R.id.tvDuration)
        val btShare = itemView.findViewById<ImageButton>(R.id.btShare)
        var rlButton = itemView.findViewById<RelativeLayout>(R.id.rlButton)
        val clContainer = itemView.findViewById<ConstraintLayout>(R.id.clContainer)
        val imBorder = itemView.findViewById<ImageView>(R.id.imBorder)

        // The button views below live in the layout inflated into rlButton
        init {
            // Kotlin runs property initializers and init blocks in declaration order, so this must
            // stay above the btPlay, txPlay, imPlay, btSubscribe, btFavorite and imFavorite
            // lookups, or they would search before the button layout exists.
            inflaterAccess(rlButton!!)
        }

        var btPlay = itemView.findViewById<ConstraintLayout>(R.id.btPlay)
        var txPlay = itemView.findViewById<TextView>(R.id.txPlay)
        var imPlay = itemView.findViewById<ImageView>(R.id.imPlay)
        var btSubscribe = itemView.findViewById<Button>(R.id.btSubscribe)

        var btFavorite = itemView.findViewById<ConstraintLayout>(R.id.btFavorite)
        var imFavorite = itemView.findViewById<ImageView>(R.id.imFavorite)

        init {
            // Repeats the lookup from the property declaration, which ran before inflaterAccess
            // added the button layout, so a tvProductNotPurchased inside that layout is found
            // here.
            tvProductNotPurchased = itemView.findViewById(R.id.tvProductNotPurchased)
            // Sets the first icon state from the local repository; later changes go through
            // onFavoriteCheckedChanged.
            if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {
                changeImageFavorite(imFavorite!!, true)
            } else {
                changeImageFavorite(imFavorite!!, false)
            }

            clContainer?.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            )

            // Shows a progress dialog on the main thread, fetches an auto-login token on IO, then
            // hides the dialog on the main thread before branching on whether a token came back.
            tvProductNotPurchased?.setOnClickListener {
                val finAct = context

                finAct?.let {
                    launch {

                        UIUtil.showProgressDialog(finAct)

                        withContext(Dispatchers.IO) {
                            val autoLoginToken =
                                    CustomerSystemService.getAutoLoginToken(
                                            CustomerHelper.token
                                    )

                            withContext(Dispatchers.Main) {
                                UIUtil.hideProgressDialog()
                                // Em caso de erro, exibe mensagem
                                if (TextUtils.isEmpty(autoLoginToken.autoLoginToken)) {
                                    // An empty token counts as failure; the message is taken from
                                    // the response, and the dialog's callback does nothing.
                                    val message = ResponseUtils.getResponseMessage(
                                            autoLoginToken.response
                                    )

                                    UIUtil.showErrorDialog(
                                            finAct,
                                            Kite.string.get(R.string.dialog_title),
                                            message
                                    ) {

                                    }
                                } else {

                                    // Em caso de sucesso, redireciona para o Marketplace, passando o product_id
                                    val autoLoginUrl = String.format(
                                            Locale.getDefault(),
                                            "%s/autologin/index/id/%s/route/product/cid/%s",
                                            ApplicationCore.shared().marketplace.getProductionBaseUrl(),
                                            autoLoginToken.autoLoginToken,
                                            product.catalogId.toString()
                                    )

                                    // The URL joins the marketplace base, the token and the
                                    // catalog id into the autologin route; for example, base B,
                                    // token T and catalogId 42 give
                                    // B/autologin/index/id/T/route/product/cid/42, opened with GET
                                    // and empty listener callbacks.
                                    PopupWebSystemService.openURL(
                                            finAct,
                                            autoLoginUrl,
                                            PopupWebMethodType.GET,
                                            object : PopupWebSystemService.OpenPopupListener {
                                                override fun onOpen() {

                                                }

                                                override fun onDismissPopup() {

                                                }

                                                override fun onError() {

                                                }
                                            }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Share is hidden in builds that disallow sharing; otherwise it keeps the visibility
            // from the layout.
            if (!EnvironmentUtil.canShareContent()) {
                btShare?.visibility = View.GONE
            }

            // Access is checked once, when the holder is created, so favorite visibility does not
            // follow later changes; productDetailsTop checks access again on each bind in
            // licence-only builds.
            val data = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())

            // The favorite button is hidden only when the build hides it for products that cannot
            // be accessed and this customer cannot access the product.
            if (!EnvironmentUtil.showAddToMyProductsWhenCannotAccess()) {
                if (!data.canAccess) {
                    this.btFavorite?.visibility = View.GONE
                }
            }

            // The premium-only banner's visibility comes from AppUtil.showPremiumOnly, and tapping
            // it shows a dialog about the subscription plan on the main thread.
            if (clPremiumOnly != null) {
                if (AppUtil.showPremiumOnly(product)) {
                    clPremiumOnly.visibility = View.VISIBLE
                } else {
                    clPremiumOnly.visibility = View.GONE
                }
                clPremiumOnly.setOnClickListener { it ->
                    launch(Dispatchers.Main) {
                        UIUtil.showErrorDialog(
                            context!!,
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.error_subscription_plan_dont_have_library)
                        ) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views that synopsisHolder passes to UtilKotlin.synopsisView.
     */
    inner class SynopsisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSynopsis = itemView.findViewById<TextView>(R.id.tvSynopsis)
        val tvReadLess = itemView.findViewById<TextView>(R.id.tvReadLess)
        val vReadMore = itemView.findViewById<View>(R.id.vReadMore)
        val clContainer = itemView.findViewById<ConstraintLayout>(R.id.clContainer)
    }
}
