package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.SeekBar
import android.view.animation.AnimationUtils
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

// ******** CONTROLE DE BRILHO **********//
internal suspend fun ReaderTelnetroFragment.showSeekBarToChangeBrightness() {
    // Monitora o brilho da tela e ativa o slide: seekBarToChangeBrightness
    val sbBrightness = sbBrightness
    sbBrightness?.let{
        it.visibility = View.VISIBLE
        isSeekBarVisible = true
        it.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_in))

        // Adiciona o valor gravado nas configurações; sem brilho gravado, usa 100.
        var prgrss = (Application.instance.appData.readerSettings!!.brightness * 100).toInt()
        // A stored brightness counts only when the flag is set; otherwise the slider starts at
        // full.
        if (Application.instance.appData.readerSettings!!.hasSetBrightness()) {
            it.progress = prgrss
        } else {
            it.progress = 100
        }

        it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Recebe o valor selecionado pelo usuário
            var progress = it.progress

            // Chamado quando o usuário termina de selecionar o valor do brilho
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Throws if the fragment has lost its activity by the time the touch ends.
                val window = activity!!.window
                val params = window.attributes
                // Slider steps map to a 0..1 window brightness; for example, progress 75 gives
                // 0.75.
                val brightness = progress / 100f
                params.screenBrightness = brightness
                activity?.window?.attributes = params
                // The chosen value is stored with its flag so later openings restore it instead of
                // falling back to 100.
                Application.instance.appData.readerSettings?.brightness = brightness
                Application.instance.appData.readerSettings?.setHasSetBrightness(true)
                seekBar.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_out))
                seekBar.visibility = View.GONE
                isSeekBarVisible = false
            }
            override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                // Only the latest value is kept; brightness is applied once, when the touch ends,
                // not on every step.
                progress = progresValue
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

}
