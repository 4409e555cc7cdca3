// Stand-in for rahimlis' BadgedTabLayout (com.rahimlis:badgedtablayout is not served).
package com.rahimlis.badgedtablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Material's [TabLayout] with a cap on the width of each tab's title text, kept for tabs added
 * later as well.
 */
class BadgedTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle,
) : TabLayout(context, attrs, defStyleAttr) {

    /** The widest a title may be, in pixels; null leaves the title views as material sets them. */
    private var maxWidthText: Int? = null

    /** Caps each tab title at [width] pixels, on the tabs present and on those added later. */
    fun setMaxWidthText(width: Int) {
        maxWidthText = width
        for (i in 0 until tabCount) getTabAt(i)?.let { applyMaxWidth(it) }
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        applyMaxWidth(tab)
    }

    private fun applyMaxWidth(tab: Tab) {
        val width = maxWidthText ?: return
        findTitle(tab.view)?.maxWidth = width
    }

    private fun findTitle(view: View): TextView? {
        if (view is TextView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findTitle(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
