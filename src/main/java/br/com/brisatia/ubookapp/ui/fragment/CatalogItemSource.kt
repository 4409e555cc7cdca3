package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.ContentConsumptionSourceEnum

/**
 * Holds the result of calling the CATALOG_ITEM property reference's get(), computed once at file
 * load.
 */
internal val catalogItemSource =
    ContentConsumptionSourceEnum::CATALOG_ITEM
        .get()
