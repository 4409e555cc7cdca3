/*
 * Carries per-channel unread counts and a total that is passed in separately, not summed here.
 */
package br.com.brisatia.ubookapp.event

import com.brisatia.domain.NewsChannelCountUnreadNews

import java.util.ArrayList

class EventNewsUnread(val newsChannelCountUnreadNewsList: ArrayList<NewsChannelCountUnreadNews>, val totalAmountUnread: Int)
