/*
 * Exposes the NEWS_ITEM consumption source as a module-internal constant.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.enumerator.ContentConsumptionSourceEnum

internal val newsContentConsumptionSourceId = ContentConsumptionSourceEnum.NEWS_ITEM
