/*
 * Single method that builds a nullable Intent from a product, chapter index, time and list id.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

interface OpenProductListener {
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, time: Int, listId: Long): Intent?
}
