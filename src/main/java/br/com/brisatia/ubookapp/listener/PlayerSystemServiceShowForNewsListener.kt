/*
 * Single method that builds a nullable Intent from a news item and a list id.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.NewsItem

interface PlayerSystemServiceShowForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
}
