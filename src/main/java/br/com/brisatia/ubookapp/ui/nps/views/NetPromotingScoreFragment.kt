/*
 * Shows a dialog where the user picks a score from 0 to 10 and sends it through
 * NetPromotingScoreViewModel. onCreateView looks up the eleven tile images, labels and clickable
 * containers, and wires one shared click listener to all the containers. A click stores the score
 * in rating, greys every tile, colors the chosen one and enables the submit button. Submit passes
 * rating to AppEvents and the view model. The collector started in initObservers shows a toast and
 * closes the dialog once the view model's data reports LOAD_SUCCESS. The fields are filled in
 * onCreateView, and the click and color methods read them afterwards.
 */
package br.com.brisatia.ubookapp.ui.nps.views

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.LoggerUtil
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NetPromotingScoreFragment : DialogFragment() {

    /**
     * Simple class name, passed as the log tag when updateView meets a status it does not handle.
     */
    private var CLASS_NAME = javaClass.simpleName

    private var btSubmit: Button? = null
    /**
     * The last score picked. It starts at 0, but submit stays disabled until a tile is clicked, so
     * a score is only sent after an explicit choice.
     */
    private var rating: Int = 0

    /**
     * The image for each score. The digit in the name matches the score that putColorNps tints it
     * for.
     */
    private var ivNps0: ImageView? = null
    private var ivNps1: ImageView? = null
    private var ivNps2: ImageView? = null
    private var ivNps3: ImageView? = null
    private var ivNps4: ImageView? = null
    private var ivNps5: ImageView? = null
    private var ivNps6: ImageView? = null
    private var ivNps7: ImageView? = null
    private var ivNps8: ImageView? = null
    private var ivNps9: ImageView? = null
    private var ivNps10: ImageView? = null

    /**
     * The label for each score. It is white on the chosen tile and grey on all the others.
     */
    private var tvNps0: TextView? = null
    private var tvNps1: TextView? = null
    private var tvNps2: TextView? = null
    private var tvNps3: TextView? = null
    private var tvNps4: TextView? = null
    private var tvNps5: TextView? = null
    private var tvNps6: TextView? = null
    private var tvNps7: TextView? = null
    private var tvNps8: TextView? = null
    private var tvNps9: TextView? = null
    private var tvNps10: TextView? = null

    /**
     * Created lazily through the viewModels delegate with viewModelFactory, and scoped to this
     * fragment.
     */
    private val viewModel: NetPromotingScoreViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_Transparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With attachToRoot true, inflate returns container when one is given and the inflated
        // layout only when container is null; both are ViewGroups, so the cast holds either way.
        val view = inflater.inflate(R.layout.fragment_nps, container, true) as ViewGroup

        //Cancel
        view.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            // Closes the dialog without sending anything. The !! on the lookup throws if the
            // layout has no ivClose.
            dismiss()
        }

        //Submit
        btSubmit = view.findViewById(R.id.btSubmit)
        // Starts disabled so that nothing can be sent before a score is picked.
        btSubmit?.isEnabled = false
        btSubmit?.setOnClickListener {
            // The dialog stays open after this call and only closes when the data flow reports
            // LOAD_SUCCESS.
            AppEvents.onNPSDialogFinished(rating)
            viewModel.submitNPS(rating)
        }

        //NPS
        val onRatingClick = View.OnClickListener { v ->
            if(v.tag != null) {
                // The clicked container's tag must be a decimal integer string, because toInt()
                // throws otherwise. For example, tag "7" sets rating to 7. All tiles are greyed
                // first and then tile 7 is colored, so only one stays highlighted; doing it in the
                // other order would grey the new choice too.
                rating = v.tag.toString().toInt()
                putColorNpsDisabled()
                putColorNps()
                setButtonSubmitEnabled(true)
            }
        }

        // These lookups have no !!, so a missing id leaves the field null and every later ?. call
        // on it is skipped.
        ivNps0 = view.findViewById(R.id.ivNps0)
        ivNps1 = view.findViewById(R.id.ivNps1)
        ivNps2 = view.findViewById(R.id.ivNps2)
        ivNps3 = view.findViewById(R.id.ivNps3)
        ivNps4 = view.findViewById(R.id.ivNps4)
        ivNps5 = view.findViewById(R.id.ivNps5)
        ivNps6 = view.findViewById(R.id.ivNps6)
        ivNps7 = view.findViewById(R.id.ivNps7)
        ivNps8 = view.findViewById(R.id.ivNps8)
        ivNps9 = view.findViewById(R.id.ivNps9)
        ivNps10 = view.findViewById(R.id.ivNps10)

        tvNps0 = view.findViewById(R.id.tvNps0)
        tvNps1 = view.findViewById(R.id.tvNps1)
        tvNps2 = view.findViewById(R.id.tvNps2)
        tvNps3 = view.findViewById(R.id.tvNps3)
        tvNps4 = view.findViewById(R.id.tvNps4)
        tvNps5 = view.findViewById(R.id.tvNps5)
        tvNps6 = view.findViewById(R.id.tvNps6)
        tvNps7 = view.findViewById(R.id.tvNps7)
        tvNps8 = view.findViewById(R.id.tvNps8)
        tvNps9 = view.findViewById(R.id.tvNps9)
        tvNps10 = view.findViewById(R.id.tvNps10)

        // The containers receive the clicks, so each one is required, and !! throws if an id is
        // missing.
        val clNps0: ConstraintLayout = view.findViewById(R.id.clNps0)!!
        val clNps1: ConstraintLayout = view.findViewById(R.id.clNps1)!!
        val clNps2: ConstraintLayout = view.findViewById(R.id.clNps2)!!
        val clNps3: ConstraintLayout = view.findViewById(R.id.clNps3)!!
        val clNps4: ConstraintLayout = view.findViewById(R.id.clNps4)!!
        val clNps5: ConstraintLayout = view.findViewById(R.id.clNps5)!!
        val clNps6: ConstraintLayout = view.findViewById(R.id.clNps6)!!
        val clNps7: ConstraintLayout = view.findViewById(R.id.clNps7)!!
        val clNps8: ConstraintLayout = view.findViewById(R.id.clNps8)!!
        val clNps9: ConstraintLayout = view.findViewById(R.id.clNps9)!!
        val clNps10: ConstraintLayout = view.findViewById(R.id.clNps10)!!

        // All eleven containers share one listener, which tells them apart only by the tag of the
        // clicked view.
        clNps0.setOnClickListener(onRatingClick)
        clNps1.setOnClickListener(onRatingClick)
        clNps2.setOnClickListener(onRatingClick)
        clNps3.setOnClickListener(onRatingClick)
        clNps4.setOnClickListener(onRatingClick)
        clNps5.setOnClickListener(onRatingClick)
        clNps6.setOnClickListener(onRatingClick)
        clNps7.setOnClickListener(onRatingClick)
        clNps8.setOnClickListener(onRatingClick)
        clNps9.setOnClickListener(onRatingClick)
        clNps10.setOnClickListener(onRatingClick)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has assigned btSubmit, so the disabled state and theme colors
        // land on the real button.
        setButtonSubmitEnabled(false)
        // The collector is launched before the view model is told the fragment is visible.
        initObservers()
        viewModel.onFragmentVisible()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only the first, so the opened event is sent again each time
        // the dialog comes back to the foreground.
        AppEvents.onNPSDialogOpened()
    }

    private fun putColorNps() {
        // Only the tile whose digit equals rating gets its own color and a white label. A value
        // outside 0..10 matches no branch and leaves every tile grey. MULTIPLY mode multiplies the
        // tint with the image's pixels.
        when(rating){
            0 -> {
                ivNps0?.setColorFilter(Kite.color.get(R.color.nps_0), PorterDuff.Mode.MULTIPLY)
                tvNps0?.setTextColor(Kite.color.get(R.color.white))
            }
            1 -> {
                ivNps1?.setColorFilter(Kite.color.get(R.color.nps_1), PorterDuff.Mode.MULTIPLY)
                tvNps1?.setTextColor(Kite.color.get(R.color.white))
            }
            2 -> {
                ivNps2?.setColorFilter(Kite.color.get(R.color.nps_2), PorterDuff.Mode.MULTIPLY)
                tvNps2?.setTextColor(Kite.color.get(R.color.white))
            }
            3 -> {
                ivNps3?.setColorFilter(Kite.color.get(R.color.nps_3), PorterDuff.Mode.MULTIPLY)
                tvNps3?.setTextColor(Kite.color.get(R.color.white))
            }
            4 -> {
                ivNps4?.setColorFilter(Kite.color.get(R.color.nps_4), PorterDuff.Mode.MULTIPLY)
                tvNps4?.setTextColor(Kite.color.get(R.color.white))
            }
            5 -> {
                ivNps5?.setColorFilter(Kite.color.get(R.color.nps_5), PorterDuff.Mode.MULTIPLY)
                tvNps5?.setTextColor(Kite.color.get(R.color.white))
            }
            6 -> {
                ivNps6?.setColorFilter(Kite.color.get(R.color.nps_6), PorterDuff.Mode.MULTIPLY)
                tvNps6?.setTextColor(Kite.color.get(R.color.white))
            }
            7 -> {
                ivNps7?.setColorFilter(Kite.color.get(R.color.nps_7), PorterDuff.Mode.MULTIPLY)
                tvNps7?.setTextColor(Kite.color.get(R.color.white))
            }
            8 -> {
                ivNps8?.setColorFilter(Kite.color.get(R.color.nps_8), PorterDuff.Mode.MULTIPLY)
                tvNps8?.setTextColor(Kite.color.get(R.color.white))
            }
            9 -> {
                ivNps9?.setColorFilter(Kite.color.get(R.color.nps_9), PorterDuff.Mode.MULTIPLY)
                tvNps9?.setTextColor(Kite.color.get(R.color.white))
            }
            10 -> {
                ivNps10?.setColorFilter(Kite.color.get(R.color.nps_10), PorterDuff.Mode.MULTIPLY)
                tvNps10?.setTextColor(Kite.color.get(R.color.white))
            }
        }
    }

    private fun putColorNpsDisabled() {
        // Resets every image to the grey_300 tint and every label to grey_500, the base state that
        // putColorNps then highlights on.
        ivNps0?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps1?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps2?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps3?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps4?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps5?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps6?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps7?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps8?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps9?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)
        ivNps10?.setColorFilter(Kite.color.get(R.color.grey_300), PorterDuff.Mode.MULTIPLY)

        tvNps0?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps1?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps2?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps3?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps4?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps5?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps6?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps7?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps8?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps9?.setTextColor(Kite.color.get(R.color.grey_500))
        tvNps10?.setTextColor(Kite.color.get(R.color.grey_500))
    }

    private fun setButtonSubmitEnabled(enabled: Boolean) {
        // Both branches apply the same current-theme button text and background colors, so enabled
        // and disabled look alike. Only the isEnabled flag set below differs.
        if(enabled){
            btSubmit?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
            btSubmit?.background?.setTintList(ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        } else{
            btSubmit?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
            btSubmit?.background?.setTintList(ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        }

        btSubmit?.isEnabled = enabled
    }

    /** Observers */
    private fun initObservers() {
        // The flow is collected in the fragment's lifecycleScope, so collection stops when the
        // fragment is destroyed. Null emissions are skipped.
        viewModel.data.onEach { data ->
            data?.let {
                updateView(it)
            }
        }.launchIn(lifecycleScope)
    }

    /** UI updates */
    private fun updateView(data: NetPromotingScoreViewModel.NetPromotingScoreData) {
        // LOAD_SUCCESS shows the sent message and dismisses the dialog. Every other status is only
        // logged, and the dialog stays open.
        when(data.status){
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                val message = Kite.string.get(R.string.message_nps_sent)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            else -> {
                // Other status
                val status = data.status
                // The log call is passed the class name, the method name and the unhandled status.
                LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: $status")
            }
        }
    }

    companion object {
        /**
         * Lets Java callers use newInstance as a static method. The fragment is given an empty
         * arguments bundle.
         */
        @JvmStatic
        fun newInstance() = NetPromotingScoreFragment().apply { arguments = Bundle() }
    }
}
