/*
 * Records the seek bar's value as it moves and, only when the touch ends, applies it as the window
 * brightness, saves it in the reader settings, and fades out and hides the bar.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

class BrightnessSeekBarListener(private val fragment: ReaderReadium2Fragment) : SeekBar.OnSeekBarChangeListener {

    var progress = 0

    override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
        progress = progresValue
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val layoutParams = fragment.activity!!.window.attributes
        // Dividing by 100 turns progress into a brightness fraction, so progress 40 gives 0.4.
        val brightness = progress / 100.0f
        layoutParams.screenBrightness = brightness
        // The brightness takes effect only once the attributes are set back on the window.
        fragment.activity!!.window.attributes = layoutParams
        Application.instance.appData.readerSettings!!.brightness = brightness
        Application.instance.appData.readerSettings!!.setHasSetBrightness(true)

        //Efeito de transicao
        val animation = AnimationUtils.loadAnimation(fragment.context, R.anim.fade_out)
        seekBar.startAnimation(animation)
        seekBar.visibility = View.GONE
        // Keeps the fragment's visibility flag in step with the hidden bar.
        fragment.isSeekBarVisible = false
    }

}
