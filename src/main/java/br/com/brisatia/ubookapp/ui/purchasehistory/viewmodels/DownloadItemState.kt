/*
 * Pairs a download state with its progress value for one item.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels

import com.brisatia.enumerator.DownloadStateEnum

data class DownloadItemState(
    val state: DownloadStateEnum,
    val progress: Int
)
