/*
 * Exposes the CATALOG_ITEM consumption source as a module-internal constant.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.enumerator.ContentConsumptionSourceEnum

internal val contentConsumptionSourceId = ContentConsumptionSourceEnum.CATALOG_ITEM
