/*
 * Sign-up form values as mutable strings, compared by value.
 */
package br.com.brisatia.ubookapp.model

data class StartSignUp (
    var nickname: String,
    var username: String,
    var password: String,
    var passwordConfirm: String
)
