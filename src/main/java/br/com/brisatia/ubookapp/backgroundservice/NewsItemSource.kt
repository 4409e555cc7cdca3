package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.enumerator.ContentConsumptionSourceEnum

private val newsItemSource = ContentConsumptionSourceEnum::NEWS_ITEM
