package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.enumerator.ContentConsumptionSourceEnum

private val catalogItemSource = ContentConsumptionSourceEnum::CATALOG_ITEM
