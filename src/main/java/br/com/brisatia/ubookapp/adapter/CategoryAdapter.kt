/*
 * Builds a mixed RecyclerView for a category screen. Each CategoryListItem's type ordinal becomes
 * the view type, onCreateViewHolder turns that ordinal into a layout and holder, and
 * onBindViewHolder hands each row to its own configure method. Carousel and category rows each
 * hold a nested RecyclerView and get a new child adapter on every bind; that adapter's clicks go
 * to the single CategoryAdapterListener along with the row's refAction. The search row takes no
 * typing and opens the search screen on any tap. Colours come from the current theme in
 * Application.instance.appData at bind time.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.enums.CategoryListTypeEnum
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.util.Logger

import java.util.ArrayList

/**
 * Rows are read from listData by position at bind time, so changes to that list must be followed
 * by the matching notify calls. categoryType is fixed for the adapter's life and picks both the
 * title string and the flag passed on category clicks.
 */
class CategoryAdapter(private val context: Context, private val listData: ArrayList<CategoryListItem>,
                      private val categoryType: CategoryListTypeEnum) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable and reached only through safe calls, so clicks that come before setListener are
     * dropped.
     */
    private var listener: CategoryAdapterListener? = null

    fun setListener(listener: CategoryAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // viewType is the ordinal that getItemViewType returns, so this mapping and
        // getItemViewType must change together if row types are added.
        if (viewType == CategoryListItemType.SEARCH.ordinal) { //Search
            val view = layoutInflater.inflate(R.layout.list_item_category_search, parent, false)
            return SearchViewHolder(view)
        } else if (viewType == CategoryListItemType.CAROUSEL.ordinal) { //ProductCarousel
            val view = layoutInflater.inflate(R.layout.list_item_product_carousel, parent, false)
            return ProductCarouselViewHolder(view)
        } else if (viewType == CategoryListItemType.CATEGORIES.ordinal) { //Categories
            val view = layoutInflater.inflate(R.layout.list_item_category_list, parent, false)
            return CategoriesViewHolder(view)
        } else if (viewType == CategoryListItemType.TITLE.ordinal) { //Title
            val view = layoutInflater.inflate(R.layout.list_item_category_title, parent, false)
            return CategoryTitleViewHolder(view)
        } else if (viewType == CategoryListItemType.SPACE.ordinal) { //Space
            val view = layoutInflater.inflate(R.layout.list_item_space, parent, false)
            return SpaceViewHolder(view)
        }
        // Any type that matches no branch above falls back to an empty holder; onBindViewHolder
        // has no branch for it either, so such rows stay blank.
        Logger.e("[CategoryAdapter : onCreateViewHolder] Unknown type: $viewType")
        val view = layoutInflater.inflate(R.layout.empty_view_holder, parent, false)
        return EmptyViewHolder(view)
    }

    /**
     * Dispatch is on holder.itemViewType. The casts below hold because onCreateViewHolder built
     * the matching holder class for that same ordinal.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        if (viewType == CategoryListItemType.CAROUSEL.ordinal) {
            val item = listData[position]
            configureProductCarouselView(item, holder as ProductCarouselViewHolder)
        } else if (viewType == CategoryListItemType.SEARCH.ordinal) {
            configureSearchView(holder as SearchViewHolder)
        } else if (viewType == CategoryListItemType.CATEGORIES.ordinal) {
            configureCategoriesView(holder, position)
        } else if (viewType == CategoryListItemType.TITLE.ordinal) {
            configureTitleView(holder, position)
        } else if (viewType == CategoryListItemType.SPACE.ordinal) {
            configureSpaceView(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * For example, an item whose type is TITLE returns TITLE.ordinal, which onCreateViewHolder
     * turns into a CategoryTitleViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = listData[position]
        return item.type.ordinal
    }

    /**
     * A new ProductCarouselAdapter is made on each bind, so a recycled holder never shows the
     * previous row's products.
     */
    private fun configureProductCarouselView(item: CategoryListItem, holder: ProductCarouselViewHolder) {
        val title = item.productListData.title
        if (holder.tvTitle != null) {
            // In the Brisatia environment the fixed suggestions string replaces the list's own title.
            holder.tvTitle!!.text = if (EnvironmentHelper.isBrisatia()) Kite.string[R.string.title_sugestions] else title
            holder.tvTitle!!.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor].toInt())
        }
        UIUtil.applyProductCarouselTitleTextSize(holder.tvTitle)
        // Padding is set on every bind and overrides the 4dp bottom padding from the holder's
        // init. The Brisatia layout adds 14dp on the left and uses 8dp at the bottom.
        if (EnvironmentHelper.isBrisatia()) {
            holder.tvTitle?.setPadding(UIUtil.convertDpToPixel(context, 14f).toInt(), 0, 0, UIUtil.convertDpToPixel(context, 8f).toInt())
        } else {
            holder.tvTitle?.setPadding(0, 0, 0, UIUtil.convertDpToPixel(context, 4f).toInt())
        }
        val list = item.productListData.list
        val showMediaType = EnvironmentUtil.showMediaTypeIcon()
        val adapter = ProductCarouselAdapter(context, list, "default", showMediaType)
        holder.rvCarousel?.adapter = adapter
        // Only item clicks are forwarded; the download, cancel, delete and add-to-list callbacks
        // do nothing in this screen.
        adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(v: View, product: Product) {
                // item is captured for this bind, so the refAction sent out belongs to the row
                // that was tapped.
                listener?.onProductItemClick(product, item.refAction)
            }

            override fun onDownloadClick(v: View, product: Product, listId: Long) {}
            override fun onCancelClick(v: View, product: Product, listId: Long) {}
            override fun onDeleteClick(v: View, product: Product) {}
            override fun onAddToMyProductListClick(v: View, product: Product, listId: Long) {}
        }
    }

    private fun configureSearchView(holder: SearchViewHolder) {
        // The field is not focusable, so a tap does not start typing here. It runs the shared
        // click listener, which opens the search fragment with two empty strings.
        holder.edQuery?.isFocusable = false
        // One listener object serves the text field, its container and the search button, so all
        // three act the same.
        val listener: View.OnClickListener = object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                //Go to search fragment
                AppUtil.goToSearchFragment(context, "", "")
            }
        }
        holder.edQuery?.setOnClickListener(listener)
        holder.queryContainer?.setOnClickListener(listener)
        holder.btSearch?.setOnClickListener(listener)
        // The clear button stays hidden because no text is ever typed in this row.
        holder.btClear?.visibility = View.GONE
        holder.queryContainer?.background?.colorFilter = PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarTextColor].toInt(), PorterDuff.Mode.SRC_ATOP)
        holder.edQuery?.setTextColor(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt())
        holder.edQuery?.setHintTextColor(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt())
        // SRC_IN keeps each icon's own alpha and replaces its colour with the theme's search text
        // colour.
        holder.btSearch?.drawable?.colorFilter = PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt(), PorterDuff.Mode.SRC_IN)
        holder.btClear?.drawable?.colorFilter = PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt(), PorterDuff.Mode.SRC_IN)
        // This is the last colour filter set on the container background, so it decides the colour
        // that is shown.
        holder.queryContainer?.background?.colorFilter = PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.searchBackgroundColor].toInt(), PorterDuff.Mode.SRC_IN)
    }

    private fun configureCategoriesView(holder: RecyclerView.ViewHolder?, position: Int) {
        val viewHolder = holder as CategoriesViewHolder
        val item = listData[position]
        val categoryListData = item.categoryListData
        // Rebuilt on each bind like the carousel adapter. Its click is passed on with whether this
        // adapter is a CATEGORY list and the row's refAction.
        val adapter = CategoryListAdapter(context, categoryListData)
        viewHolder.rvCategories?.adapter = adapter
        adapter.listener = object : CategoryListAdapter.CategoryAdapterListener {
            override fun onCategoryItemClick(v: View, category: Category) {
                // The flag is true only when categoryType is CATEGORY; any other type passes
                // false.
                listener?.onCategoryItemClick(category, categoryType == CategoryListTypeEnum.CATEGORY, item.refAction)
            }
        }
    }

    private fun configureTitleView(holder: RecyclerView.ViewHolder?, position: Int) {
        val viewHolder = holder as CategoryTitleViewHolder
        val title: String
        // The title comes from the adapter's categoryType, not from the row, so position is not
        // used here.
        title = when (categoryType) {
            CategoryListTypeEnum.CATEGORY -> {
                Kite.string[R.string.title_categories]
            }
            else -> {
                Kite.string[R.string.title_subcategories]
            }
        }
        viewHolder.setTitle(title)
        viewHolder.setTextSize(Kite.integer[R.integer.featured_title_text_size])
        viewHolder.setPaddingLeft(Kite.dimension[R.dimen.dp_16].toInt())
    }

    private fun configureSpaceView(holder: RecyclerView.ViewHolder?, position: Int) {
        val viewHolder = holder as SpaceViewHolder
        val item = listData[position]
        // item.space is treated as dp, converted to pixels and cut to an Int before being applied.
        viewHolder.setSpace(UIUtil.convertDpToPixel(context, item.space.toFloat()).toInt())
    }

    interface CategoryAdapterListener {
        fun onProductItemClick(product: Product, refAction: ReferenceAction?)
        /**
         * isNotSubCategory carries the categoryType check made in configureCategoriesView.
         */
        fun onCategoryItemClick(category: Category, isNotSubCategory: Boolean, refAction: ReferenceAction?)
    }

    /**
     * The views are nullable because findViewById returns null when the layout has no such id.
     * Every use in configureSearchView goes through a safe call.
     */
    inner class SearchViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val edQuery: AppCompatAutoCompleteTextView?
        val queryContainer: LinearLayout?
        val btSearch: ImageButton?
        val btClear: ImageButton?

        init {
            edQuery = itemView.findViewById(R.id.edQuery)
            queryContainer = itemView.findViewById(R.id.queryContainer)
            btSearch = itemView.findViewById(R.id.btSearch)
            btClear = itemView.findViewById(R.id.btClear)
        }
    }

    /**
     * The layout manager, animator and title styling are set up once per holder, so binds only
     * swap adapters and padding. GridLayoutManager with one span in HORIZONTAL orientation lays
     * the products out in a single scrolling row.
     */
    inner class ProductCarouselViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView?
        val rvCarousel: RecyclerView?

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            rvCarousel = itemView.findViewById(R.id.rvProducts)
            tvTitle?.setPadding(0, 0, 0, UIUtil.convertDpToPixel(context, 4f).toInt())
            rvCarousel?.layoutManager = GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false)
            rvCarousel?.itemAnimator = DefaultItemAnimator()
            // A change duration of zero makes item updates redraw at once instead of cross-fading.
            rvCarousel?.itemAnimator!!.changeDuration = 0
            // This tells RecyclerView that adapter content changes do not alter the carousel's own
            // size, which spares a layout pass.
            rvCarousel?.setHasFixedSize(true)
            UIUtil.applyProductCarouselTitleTextSize(tvTitle)
        }
    }

    inner class CategoriesViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvCategories: RecyclerView?

        init {
            rvCategories = itemView.findViewById(R.id.rvCategories)
            val spacing = Kite.dimension[R.dimen.dp_16].toInt()
            // The decoration is added in init, not in bind; adding it on every bind would stack
            // one more decoration each time the holder is reused.
            val itemDecoration: RecyclerView.ItemDecoration = EqualSpacingItemDecoration(0, 0, spacing, spacing, 2)
            rvCategories?.addItemDecoration(itemDecoration)

            // Two columns, the same count as the last argument given to the spacing decoration
            // above.
            val numColumns = 2
            val manager = GridLayoutManager(context, numColumns)
            rvCategories?.layoutManager = manager
        }
    }
}
