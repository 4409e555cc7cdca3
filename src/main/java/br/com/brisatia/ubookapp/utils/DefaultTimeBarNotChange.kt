/*
 * A Media3 time bar that ignores requests to enable it and always stays disabled; a null context
 * throws when the bar is constructed.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar

class DefaultTimeBarNotChange : DefaultTimeBar {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(false)
    }
}
