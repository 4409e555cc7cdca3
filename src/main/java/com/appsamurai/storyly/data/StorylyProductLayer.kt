/*
 * Turns a product-layer JSON object into a set of display settings plus a map from product groups
 * to product lists, and offers helpers that read or reorder that map. The nested serializer needs
 * a JSON decoder. It decodes the "products" array into STRProductData and returns null when that
 * yields no products. Otherwise it fills each setting from a short key, using a fixed fallback
 * when the key is missing. After decoding, applyWishlistState can replace each group's list with a
 * copy whose wishlist flags and order follow the caller's data, and the getters then read that
 * updated map.
 */
package com.appsamurai.storyly.data

import com.appsamurai.storyly.R
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.util.serialization.asJsonArray
import com.appsamurai.storyly.util.serialization.asJsonObject
import com.appsamurai.storyly.util.serialization.asJsonPrimitive
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull

/**
 * Every property is a val, but products is a MutableMap whose values applyWishlistState replaces,
 * so the result of equals and hashCode for one instance can change after that call; keep that in
 * mind before using instances as keys or set members.
 */
@Serializable(with = StorylyProductLayer.ProductLayerSerializer::class)
class StorylyProductLayer(
    val products: MutableMap<ProductGroup, List<STRProductItem>>,
    val ctaType: CtaType,
    val bottomSheetPurchaseButtonText: String,
    val bottomSheetPurchaseButtonBgColor: Color,
    val bottomSheetPurchaseButtonTextColor: Color,
    val isBottomSheetPurchaseButtonIconVisible: Boolean,
    val bottomSheetPurchaseButtonIcon: String,
    val isBottomSheetQuantityVisible: Boolean,
    val isBottomSheetDescriptionVisible: Boolean,
    val isBottomSheetSalesPriceVisible: Boolean,
    val isBottomSheetPriceVisible: Boolean,
    val bottomSheetMaxVariantCount: Int,
    val bottomSheetDescriptionTitle: String,
    val successButtonCartText: String,
    val successButtonBackText: String,
    val successMessage: String,
    val isSuccessIconVisible: Boolean,
    val successCartButtonBgColor: Color,
    val successCartButtonTextColor: Color,
    val isSuccessCartButtonIconVisible: Boolean,
    val successCartButtonIcon: String,
    val successBackButtonTextColor: Color,
    val successBackButtonBgColor: Color,
    val checkoutButtonText: String,
    val totalText: String,
    val isWishlistIconVisible: Boolean?,
    val wishlistRemovedMessage: String?,
    val wishlistAddedMessage: String?,
    val wishlistIcon: String?
) {
    companion object {
        /**
         * Shared serializer instance typed for a nullable result, because decoding a layer with no
         * products yields null instead of an object.
         */
        val SERIALIZER: KSerializer<StorylyProductLayer?> = ProductLayerSerializer()

        /**
         * Descriptor returned by every ProductLayerSerializer through its descriptor getter;
         * deserialize itself never reads it.
         */
        val DESCRIPTOR: SerialDescriptor =
            PrimitiveSerialDescriptor("StorylyProductLayer", PrimitiveKind.STRING)
    }

    class ProductLayerSerializer : KSerializer<StorylyProductLayer?> {
        override val descriptor: SerialDescriptor
            get() = DESCRIPTOR

        /**
         * Reads the whole element as a JSON tree, then looks up each field by key, so keys may
         * appear in any order and unknown keys are ignored.
         */
        override fun deserialize(decoder: Decoder): StorylyProductLayer? {
            // Works only with kotlinx JSON decoding; any other format fails here with an exception
            // before any field is read.
            val jsonDecoder = decoder as? JsonDecoder
                ?: throw Exception("StorylyProductLayer Deserialize Exception: No JsonDecoder found")
            // If asJsonObject yields null, the decode fails with an exception, unlike a missing
            // products list, which returns null below.
            val json = jsonDecoder.decodeJsonElement().asJsonObject
                ?: throw Exception("StorylyProductLayer Deserialize Exception: No jsonObject found")
            // A missing "products" key, or an asJsonArray result of null, leaves products null.
            // Otherwise the decoder's own Json instance decodes the array as STRProductData, whose
            // products map becomes this layer's map.
            val products = json["products"]?.asJsonArray
                ?.let { jsonDecoder.json.decodeFromJsonElement<STRProductData>(it) }
            // A layer without any products is not created
            if (products == null || products.products.isNullOrEmpty()) {
                // Returning null instead of throwing lets a caller drop a layer whose products are
                // absent or empty.
                return null
            }
            // For the string, boolean and int keys, a missing key, a JSON null or an unparsable
            // value falls back to the literal shown. For example, "max_v": "six" makes intOrNull
            // return null, so bottomSheetMaxVariantCount becomes 4. For ctaType and the colour
            // keys, the fallback covers only a missing key or an asJsonPrimitive result of null. A
            // present value goes through decodeFromJsonElement, so any failure there propagates
            // out of deserialize.
            return StorylyProductLayer(
                products = products.products,
                ctaType = json["cta_t"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<CtaType>(it) } ?: CtaType.Sheet,
                bottomSheetPurchaseButtonText = json["p_b_text"]?.asJsonPrimitive?.contentOrNull
                    ?: "Add to Cart",
                bottomSheetPurchaseButtonBgColor = json["p_b_bg_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-16777216),
                bottomSheetPurchaseButtonTextColor = json["p_b_text_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-1),
                isBottomSheetPurchaseButtonIconVisible = json["p_b_icon_v"]?.asJsonPrimitive?.booleanOrNull
                    ?: true,
                bottomSheetPurchaseButtonIcon = json["p_b_icon"]?.asJsonPrimitive?.contentOrNull
                    ?: "bag",
                isBottomSheetQuantityVisible = json["p_q_v"]?.asJsonPrimitive?.booleanOrNull ?: true,
                isBottomSheetDescriptionVisible = json["p_d_v"]?.asJsonPrimitive?.booleanOrNull ?: true,
                isBottomSheetSalesPriceVisible = json["p_sp_v"]?.asJsonPrimitive?.booleanOrNull ?: true,
                isBottomSheetPriceVisible = json["p_p_v"]?.asJsonPrimitive?.booleanOrNull ?: true,
                bottomSheetMaxVariantCount = json["max_v"]?.asJsonPrimitive?.intOrNull ?: 4,
                bottomSheetDescriptionTitle = json["p_d_title"]?.asJsonPrimitive?.contentOrNull
                    ?: "description",
                successButtonCartText = json["s_b_cart_text"]?.asJsonPrimitive?.contentOrNull
                    ?: "Go to Cart",
                successButtonBackText = json["s_b_back_text"]?.asJsonPrimitive?.contentOrNull
                    ?: "Continue with Stories",
                successMessage = json["s_message"]?.asJsonPrimitive?.contentOrNull
                    ?: "Added to your Cart successfully",
                isSuccessIconVisible = json["s_icon_v"]?.asJsonPrimitive?.booleanOrNull ?: true,
                successCartButtonBgColor = json["s_b_cart_bg_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-16777216),
                successCartButtonTextColor = json["s_b_cart_text_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-1),
                isSuccessCartButtonIconVisible = json["s_b_cart_icon_v"]?.asJsonPrimitive?.booleanOrNull
                    ?: true,
                successCartButtonIcon = json["s_b_cart_icon"]?.asJsonPrimitive?.contentOrNull
                    ?: "bag",
                successBackButtonTextColor = json["s_b_back_text_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-16777216),
                successBackButtonBgColor = json["s_b_back_bg_color"]?.asJsonPrimitive
                    ?.let { jsonDecoder.json.decodeFromJsonElement<Color>(it) } ?: Color(-1),
                checkoutButtonText = json["checkout_b_text"]?.asJsonPrimitive?.contentOrNull
                    ?: "Go to Checkout",
                totalText = json["t_text"]?.asJsonPrimitive?.contentOrNull
                    ?: "Total",
                isWishlistIconVisible = json["w_v"]?.asJsonPrimitive?.booleanOrNull ?: false,
                wishlistAddedMessage = json["w_a_m"]?.asJsonPrimitive?.contentOrNull
                    ?: "Added to your wishlist successfully",
                wishlistRemovedMessage = json["w_r_m"]?.asJsonPrimitive?.contentOrNull
                    ?: "Removed from your wishlist successfully",
                wishlistIcon = json["w_i"]?.asJsonPrimitive?.contentOrNull
                    ?: "heart",
            )
        }

        override fun serialize(encoder: Encoder, value: StorylyProductLayer?) {
        }
    }

    /**
     * Looks up each existing group in items by productGroupId and leaves the group untouched if
     * there is no entry or the entry is null. The list is copied with toMutableList, so the
     * caller's list is not reordered. The STRProductItem objects are shared, though, so their
     * wishlist flags change for the caller too.
     */
    fun applyWishlistState(
        items: Map<String, List<STRProductItem>?>,
        wishlistItems: List<String>
    ) {
        // Only groups already in products are visited, so a group that exists only in items is
        // never added.
        products.forEach { (productGroup, _) ->
            val currentProduct = items[productGroup.productGroupId]?.toMutableList() ?: return@forEach
            currentProduct.forEach {
                // Sets the flag to true only when productId is in wishlistItems and resets every
                // other item to false, so a later call with a shorter wishlist clears earlier
                // flags.
                it.wishlist = wishlistItems.contains(it.productId)
            }

            // Move the group's own product to the front of the list
            val productItemPosition =
                currentProduct.indexOfFirst { it.productId == productGroup.productId }
            // Example: with the list [A, B, C] and a group productId equal to C's, the index is 2.
            // removeAt returns C and add puts it at 0, giving [C, A, B]. The other items keep
            // their relative order, and an index of -1 leaves the list as it was.
            if (productItemPosition != -1) {
                currentProduct.add(0, currentProduct.removeAt(productItemPosition))
            }
            // Replaces only the value of a key already present, so the map's set of groups stays
            // the same.
            products[productGroup] = currentProduct
        }
    }

    /**
     * Builds a new list of the group lists in the map's iteration order and skips empty ones, such
     * as an empty list installed by applyWishlistState.
     */
    fun getNonEmptyProductLists() = products.values.filterNotNull().toList().filter { it.isNotEmpty() }

    /**
     * Maps wishlistIcon to an outline and filled drawable pair. Any value other than "bookmark" or
     * "star", including null, gets the heart pair, which matches the decoder's "heart" fallback.
     */
    fun getWishlistIconRes(): WishlistIcon {
        return when (wishlistIcon) {
            "bookmark" -> WishlistIcon(
                R.drawable.st_wishlist_bookmark,
                R.drawable.st_wishlist_bookmark_filled
            )
            "star" -> WishlistIcon(
                R.drawable.st_wishlist_star,
                R.drawable.st_wishlist_star_filled
            )
            else -> WishlistIcon(
                R.drawable.st_wishlist_heart,
                R.drawable.st_wishlist_heart_filled
            )
        }

    }
    /**
     * Returns the first non-empty list in the map's iteration order, or null when the map is empty
     * or every list is empty.
     */
    fun getFirstProductList(): List<STRProductItem>? {
        return products.values.firstOrNull { it.isNotEmpty() }
    }

    /**
     * Takes an icon name, such as the purchase or cart button icon setting. Both the decoder's
     * "bag" fallback and any unrecognised name give the shopping bag drawable.
     */
    fun getProductIconRes(icon: String): Int {
        return when (icon) {
            "cart" -> R.drawable.st_product_icon_shopping_cart
            "purse" -> R.drawable.st_product_icon_purse_icon
            else -> R.drawable.st_product_icon_shopping_bag
        }
    }

    /**
     * Compares every constructor property. products is compared by map equality, so the result
     * depends on the equals of ProductGroup keys and of the STRProductItem lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorylyProductLayer) return false

        if (products != other.products) return false
        if (ctaType != other.ctaType) return false
        if (bottomSheetPurchaseButtonText != other.bottomSheetPurchaseButtonText) return false
        if (bottomSheetPurchaseButtonBgColor != other.bottomSheetPurchaseButtonBgColor) return false
        if (bottomSheetPurchaseButtonTextColor != other.bottomSheetPurchaseButtonTextColor) return false
        if (isBottomSheetPurchaseButtonIconVisible != other.isBottomSheetPurchaseButtonIconVisible) return false
        if (bottomSheetPurchaseButtonIcon != other.bottomSheetPurchaseButtonIcon) return false
        if (isBottomSheetQuantityVisible != other.isBottomSheetQuantityVisible) return false
        if (isBottomSheetDescriptionVisible != other.isBottomSheetDescriptionVisible) return false
        if (isBottomSheetSalesPriceVisible != other.isBottomSheetSalesPriceVisible) return false
        if (isBottomSheetPriceVisible != other.isBottomSheetPriceVisible) return false
        if (bottomSheetMaxVariantCount != other.bottomSheetMaxVariantCount) return false
        if (bottomSheetDescriptionTitle != other.bottomSheetDescriptionTitle) return false
        if (successButtonCartText != other.successButtonCartText) return false
        if (successButtonBackText != other.successButtonBackText) return false
        if (successMessage != other.successMessage) return false
        if (isSuccessIconVisible != other.isSuccessIconVisible) return false
        if (successCartButtonBgColor != other.successCartButtonBgColor) return false
        if (successCartButtonTextColor != other.successCartButtonTextColor) return false
        if (isSuccessCartButtonIconVisible != other.isSuccessCartButtonIconVisible) return false
        if (successCartButtonIcon != other.successCartButtonIcon) return false
        if (successBackButtonTextColor != other.successBackButtonTextColor) return false
        if (successBackButtonBgColor != other.successBackButtonBgColor) return false
        if (checkoutButtonText != other.checkoutButtonText) return false
        if (totalText != other.totalText) return false
        if (isWishlistIconVisible != other.isWishlistIconVisible) return false
        if (wishlistRemovedMessage != other.wishlistRemovedMessage) return false
        if (wishlistAddedMessage != other.wishlistAddedMessage) return false
        if (wishlistIcon != other.wishlistIcon) return false

        return true
    }

    /**
     * Folds each property into the result with the multiplier 31, in the same order as equals. A
     * boolean adds 1 or 0, and a nullable property uses Kotlin's Any?.hashCode, which gives 0 for
     * null. A property added to equals must be added here too, or equal objects may hash
     * differently.
     */
    override fun hashCode(): Int {
        var result = products.hashCode()
        result = 31 * result + ctaType.hashCode()
        result = 31 * result + bottomSheetPurchaseButtonText.hashCode()
        result = 31 * result + bottomSheetPurchaseButtonBgColor.hashCode()
        result = 31 * result + bottomSheetPurchaseButtonTextColor.hashCode()
        result = 31 * result + (if (isBottomSheetPurchaseButtonIconVisible) 1 else 0)
        result = 31 * result + bottomSheetPurchaseButtonIcon.hashCode()
        result = 31 * result + (if (isBottomSheetQuantityVisible) 1 else 0)
        result = 31 * result + (if (isBottomSheetDescriptionVisible) 1 else 0)
        result = 31 * result + (if (isBottomSheetSalesPriceVisible) 1 else 0)
        result = 31 * result + (if (isBottomSheetPriceVisible) 1 else 0)
        result = 31 * result + bottomSheetMaxVariantCount.hashCode()
        result = 31 * result + bottomSheetDescriptionTitle.hashCode()
        result = 31 * result + successButtonCartText.hashCode()
        result = 31 * result + successButtonBackText.hashCode()
        result = 31 * result + successMessage.hashCode()
        result = 31 * result + (if (isSuccessIconVisible) 1 else 0)
        result = 31 * result + successCartButtonBgColor.hashCode()
        result = 31 * result + successCartButtonTextColor.hashCode()
        result = 31 * result + (if (isSuccessCartButtonIconVisible) 1 else 0)
        result = 31 * result + successCartButtonIcon.hashCode()
        result = 31 * result + successBackButtonTextColor.hashCode()
        result = 31 * result + successBackButtonBgColor.hashCode()
        result = 31 * result + checkoutButtonText.hashCode()
        result = 31 * result + totalText.hashCode()
        result = 31 * result + isWishlistIconVisible.hashCode()
        result = 31 * result + wishlistRemovedMessage.hashCode()
        result = 31 * result + wishlistAddedMessage.hashCode()
        result = 31 * result + wishlistIcon.hashCode()
        return result
    }

    /**
     * Prints every property, including the full products map with all its items, so the output
     * grows with the number of products.
     */
    override fun toString(): String {
        return "StorylyProductLayerItem(products=$products, ctaType=$ctaType, " +
                "bottomSheetPurchaseButtonText=$bottomSheetPurchaseButtonText, bottomSheetPurchaseButtonBgColor=$bottomSheetPurchaseButtonBgColor, bottomSheetPurchaseButtonTextColor=$bottomSheetPurchaseButtonTextColor, " +
                "isBottomSheetPurchaseButtonIconVisible=$isBottomSheetPurchaseButtonIconVisible, bottomSheetPurchaseButtonIcon=$bottomSheetPurchaseButtonIcon, isBottomSheetQuantityVisible=$isBottomSheetQuantityVisible, " +
                "isBottomSheetDescriptionVisible=$isBottomSheetDescriptionVisible, isBottomSheetSalesPriceVisible=$isBottomSheetSalesPriceVisible, isBottomSheetPriceVisible=$isBottomSheetPriceVisible, " +
                "bottomSheetMaxVariantCount=$bottomSheetMaxVariantCount, bottomSheetDescriptionTitle=$bottomSheetDescriptionTitle, successButtonCartText=$successButtonCartText, " +
                "successButtonBackText=$successButtonBackText, successMessage=$successMessage, isSuccessIconVisible=$isSuccessIconVisible, successCartButtonBgColor=$successCartButtonBgColor, " +
                "successCartButtonTextColor=$successCartButtonTextColor, isSuccessCartButtonIconVisible=$isSuccessCartButtonIconVisible, successCartButtonIcon=$successCartButtonIcon, " +
                "successBackButtonTextColor=$successBackButtonTextColor, successBackButtonBgColor=$successBackButtonBgColor, checkoutButtonText=$checkoutButtonText, totalText=$totalText, " +
                "isWishlistIconVisible=$isWishlistIconVisible, wishlistRemovedMessage=$wishlistRemovedMessage, wishlistAddedMessage=$wishlistAddedMessage, " +
                "wishlistIcon=$wishlistIcon" +
                ")"
    }

}
