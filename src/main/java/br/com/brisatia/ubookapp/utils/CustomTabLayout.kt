/*
 * Tab layout that swaps each tab's view for a styled text view, then switches text appearances as
 * tabs are selected and unselected. Tab views exist only after setupWithViewPager has populated
 * the tabs. For that reason addViews runs right after the superclass call, and the listener added
 * at construction acts only on tabs whose custom view is an AppCompatTextView.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout

class CustomTabLayout : TabLayout {

    /**
     * The first tab's typeface before the selected style is applied; reselecting a tab restores
     * it.
     */
    private var unselectedTypeFace: Typeface? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * attrs is received but not read; only the selection listener is attached.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        addOnTabSelectedListener()
    }

    private fun createCustomFontTextViewForTab(): AppCompatTextView {

        val textView = AppCompatTextView(context)
        textView.gravity = Gravity.CENTER
        // Base appearance; selection changes overlay the selected or unselected styles on top of
        // it.
        TextViewCompat.setTextAppearance(textView, R.style.SimpleTabLayoutTabTextAppearance)
        return textView
    }


    /**
     * Tabs are rebuilt by super, so each setup call creates fresh custom views.
     */
    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        super.setupWithViewPager(viewPager, autoRefresh)

        addViews()
    }

    private fun addViews() {
        for (tabIndex in 0 until tabCount) {
            getTabAt(tabIndex)?.let { tab ->
                val textView = createCustomFontTextViewForTab()

                // Only the first tab gets the selected style up front; the other tabs keep the
                // base style until a selection callback changes them.
                if (tabIndex == 0) {
                    // Captured once, so later setup calls keep the first typeface seen.
                    if(unselectedTypeFace == null){
                        unselectedTypeFace = textView.typeface
                    }
                    TextViewCompat.setTextAppearance(textView, R.style.SimpleTabLayoutTabTextAppearanceSelect)
                }

                tab.customView = textView
            }
        }
    }

    private fun addOnTabSelectedListener() {
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // If no tab was ever set up, the typeface is still null and a null typeface is
            // assigned.
            override fun onTabReselected(tab: Tab?) {

                (tab?.customView as? AppCompatTextView)?.let { textView ->
                   textView.typeface = unselectedTypeFace
                }
            }

            override fun onTabUnselected(tab: Tab?) {
                (tab?.customView as? AppCompatTextView)?.let { textView ->
                    TextViewCompat.setTextAppearance(textView, R.style.SimpleTabLayoutTabTextAppearanceUnSelect)
                }
            }

            override fun onTabSelected(tab: Tab?) {
                (tab?.customView as? AppCompatTextView)?.let { textView ->
                    TextViewCompat.setTextAppearance(textView, R.style.SimpleTabLayoutTabTextAppearanceSelect)
                }
            }
        })
    }
}
