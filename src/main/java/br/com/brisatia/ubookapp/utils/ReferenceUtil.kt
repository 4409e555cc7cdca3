/*
 * Copies attribution data (UTM tags, actions, screens, products and search terms) into a caller's
 * string-keyed parameter map, and keeps the current action and UTM references in maps on the
 * application's shared data. Each append method returns at once on a null reference. The UTM,
 * action, screen and search methods skip empty strings, so only filled keys are added. The product
 * methods write every field. setReferenceActionToMap stores one action under several fixed keys.
 * getReferenceAction and getReferenceUtm read an entry back and can remove it, so a later read
 * under that key returns null.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm

object ReferenceUtil {

    /**
     * The `in Any` projection accepts a HashMap<String, Any> or HashMap<String, Any?>. Existing
     * keys are overwritten; for example, utmSource "app" with an empty utmMedium adds only
     * utm_source.
     */
    fun appendRefUtmToParams(params: HashMap<String, in Any>, refUtm: ReferenceUtm?) {
        if (refUtm == null) return
        if (refUtm.utmSource.isNotEmpty()) params["utm_source"] = refUtm.utmSource
        if (refUtm.utmMedium.isNotEmpty()) params["utm_medium"] = refUtm.utmMedium
        if (refUtm.utmContent.isNotEmpty()) params["utm_content"] = refUtm.utmContent
        if (refUtm.utmCampaign.isNotEmpty()) params["utm_campaign"] = refUtm.utmCampaign
    }

    fun appendRefActionToParams(params: HashMap<String, in Any>, refAct: ReferenceAction?) {
        if (refAct == null) return
        if (refAct.refAction.isNotEmpty()) params["ref_action"] = refAct.refAction
        if (refAct.refActionInfo.isNotEmpty()) params["ref_action_info"] = refAct.refActionInfo
    }

    fun appendRefScreenToParams(params: HashMap<String, in Any>, refScreen: ReferenceScreen?) {
        if (refScreen == null) return
        val refScreenType = refScreen.refScreenType
        // Copying the property into a local lets the compiler smart-cast it to non-null after the
        // isNullOrEmpty check.
        if (!refScreenType.isNullOrEmpty()) params["ref_screen_type"] = refScreenType
        val refScreenName = refScreen.refScreenName
        if (!refScreenName.isNullOrEmpty()) params["ref_screen_name"] = refScreenName
    }

    fun appendRefProductToParams(params: HashMap<String, in Any>, refProduct: ReferenceProduct?) {
        if (refProduct == null) return
        // Unlike the other appenders, product fields are written with no emptiness check, so empty
        // names or categories still become entries.
        params["product_id"] = refProduct.id
        params["product_type"] = refProduct.type
        params["product_name"] = refProduct.name
        params["product_category"] = refProduct.category
        params["product_subcategory"] = refProduct.subcategory
        params["product_credit"] = refProduct.isCredit
    }

    /**
     * The same product fields as appendRefProductToParams, stored under content_ keys instead of
     * product_ keys.
     */
    fun appendRefProductToParamsForFacebook(params: HashMap<String, in Any>, refProduct: ReferenceProduct?) {
        if (refProduct == null) return
        params["content_ids"] = refProduct.id
        params["content_type"] = refProduct.type
        params["content_name"] = refProduct.name
        params["content_category"] = refProduct.category
        params["content_subcategory"] = refProduct.subcategory
        params["content_credit"] = refProduct.isCredit
    }

    fun appendRefSearchToParams(params: HashMap<String, in Any>, refSearch: ReferenceSearch?) {
        if (refSearch == null) return
        if (refSearch.term.isNotEmpty()) params["ref_search_term"] = refSearch.term
    }

    /**
     * Each product is handled independently, so passing only one adds only its old_ or new_ keys.
     */
    fun appendRefExchangeProductsToParams(params: HashMap<String, in Any>, refOldProduct: ReferenceProduct?, refNewProduct: ReferenceProduct?) {
        if (refOldProduct != null) {
            params["old_product_id"] = refOldProduct.id
            params["old_product_type"] = refOldProduct.type
            params["old_product_name"] = refOldProduct.name
            params["old_product_category"] = refOldProduct.category
            params["old_product_subcategory"] = refOldProduct.subcategory
            params["old_product_credit"] = refOldProduct.isCredit
        }

        if (refNewProduct != null) {
            params["new_product_id"] = refNewProduct.id
            params["new_product_type"] = refNewProduct.type
            params["new_product_name"] = refNewProduct.name
            params["new_product_category"] = refNewProduct.category
            params["new_product_subcategory"] = refNewProduct.subcategory
            params["new_product_credit"] = refNewProduct.isCredit
        }
    }

    /**
     * The same action is stored under seven keys, so each flow can later take its own copy with
     * remove = true without clearing the others; a null action stores null under all seven.
     */
    fun setReferenceActionToMap(refAct: ReferenceAction?) {
        Application.getInstance().appData.referenceAction["global"] = refAct
        Application.getInstance().appData.referenceAction["product-view"] = refAct
        Application.getInstance().appData.referenceAction["product-preview"] = refAct
        Application.getInstance().appData.referenceAction["product-reproduce"] = refAct
        Application.getInstance().appData.referenceAction["plan-list-view"] = refAct
        Application.getInstance().appData.referenceAction["plan-view"] = refAct
        Application.getInstance().appData.referenceAction["subscribe"] = refAct
    }

    fun setReferenceUtmToMap(refUtm: ReferenceUtm?) {
        Application.getInstance().appData.referenceUtm["global"] = refUtm
    }

    /**
     * A key that holds null returns null just like a missing key, but remove still deletes it.
     * With remove = true, a second call for the same key returns null.
     */
    fun getReferenceAction(key: String, remove: Boolean = false): ReferenceAction? {
        return if (Application.getInstance().appData.referenceAction.containsKey(key)) {
            val refAct = Application.getInstance().appData.referenceAction[key]
            if (remove) Application.getInstance().appData.referenceAction.remove(key)
            refAct
        } else null
    }

    /**
     * Same lookup-and-optional-remove rule as getReferenceAction, applied to the UTM map.
     */
    fun getReferenceUtm(key: String, remove: Boolean = false): ReferenceUtm? {
        return if (Application.getInstance().appData.referenceUtm.containsKey(key)) {
            val refUtm = Application.getInstance().appData.referenceUtm[key]
            if (remove) Application.getInstance().appData.referenceUtm.remove(key)
            refUtm
        } else null
    }
}
