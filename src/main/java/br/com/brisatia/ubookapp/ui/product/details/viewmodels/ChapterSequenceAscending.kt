/*
 * Orders ProductChapter items by their sequence, lowest first, by comparing the two sequences with
 * compareValues.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import com.brisatia.domain.ProductChapter
import kotlin.comparisons.compareValues

class ChapterSequenceAscending<T> : Comparator<ProductChapter> {
    override fun compare(a: ProductChapter, b: ProductChapter) = compareValues(a.sequence, b.sequence)
}
