/*
 * Orders ProductChapter items by their sequence, highest first, by passing the two sequences to
 * compareValues in swapped order.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import com.brisatia.domain.ProductChapter
import kotlin.comparisons.compareValues

class ChapterSequenceDescending<T> : Comparator<ProductChapter> {
    override fun compare(a: ProductChapter, b: ProductChapter) = compareValues(b.sequence, a.sequence)
}
