package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.ContentConsumptionSourceEnum

/**
 * Holds the CATALOG_ITEM source, computed once at file load.
 */
internal val catalogItemSource =
    ContentConsumptionSourceEnum.CATALOG_ITEM
