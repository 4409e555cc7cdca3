/*
 * Adapts a per-item span function to the index-based form a lazy grid asks for, passing the grid's
 * span scope through unchanged.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanAt<T>(private val span: (LazyGridItemSpanScope, T) -> GridItemSpan, private val items: List<T>): (LazyGridItemSpanScope, Int) -> GridItemSpan
{
    // For example, index 3 becomes span(scope, items[3]).
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        this.span(scope, this.items[index])
}
