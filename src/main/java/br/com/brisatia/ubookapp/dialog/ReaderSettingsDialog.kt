/*
 * Lets the reader change font size and theme from a title-less dialog. Each button writes its
 * change into the app-wide readerSettings held by Application.instance.appData. It then notifies
 * the ReaderSettingsDialogListener set through setListener. The settings change even when no
 * listener is set.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings

class ReaderSettingsDialog : DialogFragment() {

    companion object {

        fun newInstance(productEngine: String?): ReaderSettingsDialog {
            val arguments = Bundle().apply {
                putSerializable("productEngine", productEngine)
            }
            return ReaderSettingsDialog().apply { setArguments(arguments) }
        }
    }

    private var productEngine: String? = null

    private var listener: ReaderSettingsDialogListener? = null

    /**
     * The handlers read the listener field at click time rather than capturing it, so setListener
     * works whether it is called before or after this view is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // layout
        val view = inflater.inflate(R.layout.dialog_reader_settings, container, false)

        // arguments
        productEngine = arguments?.getString("productEngine") ?: ""

        // Font size changes through fontSizeUp or fontSizeDown, and the value reported is
        // getFontSizeByEngine. readerSettings must be non-null whenever a listener is set, or the
        // !! throws.
        view.findViewById<View>(R.id.btFontSizeUp)!!.setOnClickListener {
            Application.instance.appData.readerSettings?.fontSizeUp()
            listener?.let {
                it.onReaderSettingsFontSizeChanged(Application.instance.appData.readerSettings!!.getFontSizeByEngine())
            }
        }

        view.findViewById<View>(R.id.btFontSizeDown)!!.setOnClickListener {
            Application.instance.appData.readerSettings?.fontSizeDown()
            listener?.let {
                it.onReaderSettingsFontSizeChanged(Application.instance.appData.readerSettings!!.getFontSizeByEngine())
            }
        }

        // Each theme button stores its theme and reports it; if readerSettings is null, only the
        // listener is notified.
        view.findViewById<View>(R.id.btTheme1)!!.setOnClickListener {
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_1)
        }

        view.findViewById<View>(R.id.btTheme2)!!.setOnClickListener {
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_2
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_2)
        }

        view.findViewById<View>(R.id.btTheme3)!!.setOnClickListener {
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_3
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_3)
        }

        return view
    }

    /**
     * requestWindowFeature is applied to the new Dialog, which hides the title bar before any
     * content view is set.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
            .apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }

    fun setListener(listener: ReaderSettingsDialogListener?) {
        this.listener = listener
    }

    interface ReaderSettingsDialogListener {
        fun onReaderSettingsFontSizeChanged(fontSize: Int)
        fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum)
    }

}
