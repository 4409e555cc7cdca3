package br.com.brisatia.ubookapp.model

import androidx.annotation.DrawableRes

/**
 * One line of the player's options dialog: its icon and its label.
 */
class DialogOptions(@DrawableRes val icon: Int, val title: String) : BaseModel
