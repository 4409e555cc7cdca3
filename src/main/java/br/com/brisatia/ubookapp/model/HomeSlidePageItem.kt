package br.com.brisatia.ubookapp.model

/**
 * Immutable model for one home slide page: title, subtitle and an integer background.
 */
class HomeSlidePageItem(val title: String, val subtitle: String, val background: Int) : BaseModel
