/*
 * Immutable BaseModel bundling a Response, its FeaturedData list, a layout id, title and header
 * behavior string.
 */
package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.Response

class FeaturedDataResponseItem(val response: Response, val list: ArrayList<FeaturedData>, val layoutId: Long, val title: String, val headerBehavior: String): BaseModel
