/*
 * Turns a NewsChannel into a header drawn above the first item of a RecyclerView. The constructor
 * fills the given layout with the channel icon, name and notify checkbox, tints them from the
 * theme, and measures it once. getItemOffsets then reserves that measured height above adapter
 * position 0, and onDraw paints the layout into the reserved gap. Because the header follows item
 * 0's top, it scrolls away with that item and is not drawn while item 0 is off screen.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.theme.BaseTheme

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel

class HeaderDecoration(context: Context?, parent: RecyclerView?, private val mLayout: View, nc: NewsChannel) :
    RecyclerView.ItemDecoration() {

    /**
     * Read once, so a later theme switch does not recolor this header.
     */
    private val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    init {
        val ivChannel: ImageView = mLayout.findViewById(R.id.ivChannel)!!
        val tvChannelTitle: TextView = mLayout.findViewById(R.id.tvChannelTitle)!!
        ivChannel.setImageResource(NewsChannelIcons.getChannelIconRes(nc.icon))
        ivChannel.drawable.setColorFilter(Kite.color[currentTheme.newsManageChannelItemIconColor], PorterDuff.Mode.SRC_ATOP)
        tvChannelTitle.text = nc.name
        (mLayout.findViewById<View>(R.id.cbNotify) as AppCompatCheckBox).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            // Recolors the checkbox on every toggle to the checked or unchecked theme color.
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val color: Int = if (isChecked)
                    currentTheme.newsManageChannelItemCheckedButtonColor
                else
                    currentTheme.newsManageChannelItemButtonColor
                UIUtil.setCompoundButtonStateColor(buttonView, color)
            }
        })
        val color: Int = if (nc.notify)
            currentTheme.newsManageChannelItemCheckedButtonColor
        else
            currentTheme.newsManageChannelItemButtonColor

        UIUtil.setCompoundButtonStateColor((mLayout.findViewById<View>(R.id.cbNotify) as AppCompatCheckBox), color)
        mLayout.findViewById<View>(R.id.ivBackground)!!.background.setColorFilter(Kite.color[currentTheme.newsChannelItemBackgroundColor], PorterDuff.Mode.SRC_ATOP)
        // measuredHeight, which both overrides read, comes from this single measure with no size
        // limits.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }


    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val left = parent.left
        val right = parent.right
        val top = 0
        val bottom: Int = top + this.mLayout.measuredHeight
        mLayout.layout(left, top, right, bottom)

        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(view) == 0) {
                c.save()
                val offset = this.mLayout.measuredHeight
                // Puts the header's bottom on item 0's top: with a 120px header and item top 120,
                // y is 0; after scrolling to top 40, y is -80 and the header sits partly above the
                // list.
                c.translate(-1f, (view.top - offset).toFloat())
                this.mLayout.draw(c)
                c.restore()
                break
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        if (position == 0) {
            outRect.set(0, mLayout.measuredHeight, 0, 0)
        }
        else {
            // Any other position, including NO_POSITION (-1) while a view is being removed, gets
            // no extra space.
            outRect.setEmpty()
        }
    }
}
