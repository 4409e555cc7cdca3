package br.com.brisatia.ubookapp.model

/**
 * What the start login screen's fields hold. The fields are vars because the view model updates
 * them in place as the user types.
 */
data class StartLogin(
    var username: String,
    var password: String
)
