/*
 * Shows a dialog that asks the user to tap three randomly picked button types on a nine-button
 * number pad, in the order their word strings are shown. onCreateView shuffles the enum values,
 * keeps the first three as the targets in listOfNumbers, writes their words into three text views
 * and builds the pad. The adapter's click listener adds each tap that matches a target to
 * listOfClickedNumbers and judges the attempt once three taps have been collected. A miss, a
 * repeated tap or a wrong order clears the taps, shakes the pad, rebuilds the adapter and vibrates
 * for 400 ms. On success the dialog closes and the host activity is told, along with the stored
 * source.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsDialogNumberPadAdapter
import br.com.brisatia.ubookapp.model.KidsNumberPad
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite

class KidsDialogFragment : DialogFragment() {

    /**
     * Pad entries in the fixed order ONE to NINE, so the adapter position of a click indexes
     * straight into this list.
     */
    private var kidsNumberPadArrayList: ArrayList<KidsNumberPad>? = null
    private var kidsDialogNumberPadAdapter: KidsDialogNumberPadAdapter? = null
    private var rvNumberPadKids: RecyclerView? = null
    /**
     * Holds every enum value only during setup; after onCreateView it holds exactly the three
     * targets in display order, which is also the tap order the listener requires.
     */
    private var listOfNumbers: ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>? = null
    private var btNumberPad: Button? = null
    /**
     * Matching taps in the order they were made; emptied on every failed attempt.
     */
    private var listOfClickedNumbers: ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>? = null
    /**
     * Scratch value shared between handleConvertionArrayToText calls; if no branch matches, the
     * word from the previous call is kept.
     */
    private var wordToBeDisplayed: String? = null
    var source: Int = 0

    companion object {
        /**
         * The only place source is set before the dialog is shown; it is passed back unchanged in
         * onCloseKidsDialogFragment.
         */
        fun newInstance(source: Int): KidsDialogFragment {
            val fragment = KidsDialogFragment()
            fragment.source = source
            return fragment
        }
    }

    /**
     * Declared as View and cast to TextView when handleConvertionArrayToText writes to them.
     */
    private var tvRandomNumber1: View? = null
    private var tvRandomNumber2: View? = null
    private var tvRandomNumber3: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val kidsDialogFragment: View = inflater.inflate(
            R.layout.kids_fragment_dialog,
            container,
            false
        )

        val rubberBandAnimation: Animation =
            AnimationUtils.loadAnimation(requireActivity().applicationContext, R.anim.rubber_band_dialog)
        kidsDialogFragment.startAnimation(rubberBandAnimation)
        rubberBandAnimation.fillAfter = false

        // Closes the dialog without calling KidsDialogListener, so the host only hears about
        // successful attempts.
        val btClosekKidsDialog: ImageButton = kidsDialogFragment.findViewById(R.id.btCloseDialog)!!
        btClosekKidsDialog.setOnClickListener {
            UIUtil.dismissDialog(dialog)
        }

        tvRandomNumber1 = kidsDialogFragment.findViewById(R.id.tvRandomNumber1)
        tvRandomNumber2 = kidsDialogFragment.findViewById(R.id.tvRandomNumber2)
        tvRandomNumber3 = kidsDialogFragment.findViewById(R.id.tvRandomNumber3)

        listOfClickedNumbers = ArrayList()
        listOfNumbers = ArrayList()
        listOfNumbers!!.addAll(KidsNumberPad.KidsNumberPadTypeOfButtons.values())
        listOfNumbers?.shuffle()
        // subList is a view backed by listOfNumbers, so the three values are copied out with
        // toTypedArray before the clear below. Example: a shuffle giving [SEVEN, TWO, NINE, ...]
        // makes those three the targets.
        val tempArrayRandomNumbers = listOfNumbers!!.subList(0,3)
        val (randomNumber1, randomNumber2, randomNumber3) = tempArrayRandomNumbers.toTypedArray()

        // Rebuilds the list as exactly the three targets, in the same order as the words on
        // screen.
        listOfNumbers?.clear()
        listOfNumbers?.add(randomNumber1)
        listOfNumbers?.add(randomNumber2)
        listOfNumbers?.add(randomNumber3)

        // The second argument picks which of the three text views gets the word.
        this.handleConvertionArrayToText(randomNumber1, 1)
        this.handleConvertionArrayToText(randomNumber2, 2)
        this.handleConvertionArrayToText(randomNumber3, 3)

        rvNumberPadKids = kidsDialogFragment.findViewById<View>(R.id.rvNumberPad) as RecyclerView
        this.kidsNumberPadArrayList = ArrayList()
        this.addNumberTypesFromListToAdapter()
        this.setReclyclerViewAdapter()

        // A transparent window background leaves only the inflated layout visible, and the title
        // bar is removed.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return kidsDialogFragment
    }

    /**
     * Maps a button type to its word string through Kite, then writes that word into text view 1,
     * 2 or 3.
     */
    fun handleConvertionArrayToText(
        array: KidsNumberPad.KidsNumberPadTypeOfButtons,
        position: Int
    ) {
        if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.ONE) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_one]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.TWO) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_two]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.THREE) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_three]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.FOUR) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_four]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.FIVE) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_five]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.SIX) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_six]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.SEVEN) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_seven]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.EIGHT) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_eight]
        } else if (array == KidsNumberPad.KidsNumberPadTypeOfButtons.NINE) {
            wordToBeDisplayed = Kite.string[R.string.kids_number_pad_number_nine]
        }

        // Positions other than 1, 2 or 3 are ignored, so nothing is written.
        when (position) {
            1 -> (tvRandomNumber1 as TextView?)?.text = wordToBeDisplayed
            2 -> (tvRandomNumber2 as TextView?)?.text = wordToBeDisplayed
            3 -> (tvRandomNumber3 as TextView?)?.text = wordToBeDisplayed
        }
    }

    /**
     * Fills the number pad list with the buttons one to nine.
     */
    private fun addNumberTypesFromListToAdapter() {
        // Clearing first keeps repeated calls from building a pad larger than nine entries.
        this.kidsNumberPadArrayList?.clear()
        val one = KidsNumberPad()
        one.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.ONE)
        kidsNumberPadArrayList?.add(one)
        val two = KidsNumberPad()
        two.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.TWO)
        kidsNumberPadArrayList?.add(two)
        val three = KidsNumberPad()
        three.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.THREE)
        kidsNumberPadArrayList?.add(three)
        val four = KidsNumberPad()
        four.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.FOUR)
        kidsNumberPadArrayList?.add(four)
        val five = KidsNumberPad()
        five.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.FIVE)
        kidsNumberPadArrayList?.add(five)
        val six = KidsNumberPad()
        six.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.SIX)
        kidsNumberPadArrayList?.add(six)
        val seven = KidsNumberPad()
        seven.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.SEVEN)
        kidsNumberPadArrayList?.add(seven)
        val eight = KidsNumberPad()
        eight.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.EIGHT)
        kidsNumberPadArrayList?.add(eight)
        val nine = KidsNumberPad()
        nine.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.NINE)
        kidsNumberPadArrayList?.add(nine)
    }

    /**
     * Sets adapter and listener of Numberpad
     */
    private fun setReclyclerViewAdapter() {
        kidsDialogNumberPadAdapter = KidsDialogNumberPadAdapter(requireActivity(), kidsNumberPadArrayList!!)
        // Three columns turn the nine entries into a 3x3 grid.
        rvNumberPadKids?.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        rvNumberPadKids?.adapter = kidsDialogNumberPadAdapter
        // Each tap is judged against listOfNumbers. Only three matching taps in target order count
        // as success.
        kidsDialogNumberPadAdapter?.listener = object : KidsDialogNumberPadAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                btNumberPad = view.findViewById<View>(R.id.numberPad) as Button
                // The position comes from the adapter, which was built from
                // kidsNumberPadArrayList, so the two stay aligned.
                val clickedNumber = kidsNumberPadArrayList!![position]

                var isClickedNumberTrue = false

                // The targets are distinct, so a tap adds at most one entry. With targets [SEVEN,
                // TWO, NINE], tapping 7 adds SEVEN and marks that button as clicked.
                for (number: KidsNumberPad.KidsNumberPadTypeOfButtons in listOfNumbers!!) {
                    if (clickedNumber.typeOfButton == number) {
                        listOfClickedNumbers!!.add(number)
                        btNumberPad?.setBackgroundResource(R.drawable.kids_number_pad_button_clicked)
                        isClickedNumberTrue = true
                    }
                }

                // Set equality checks that all three targets were tapped, and list equality then
                // checks the order. Example: taps [TWO, SEVEN, NINE] have the same set as [SEVEN,
                // TWO, NINE] but a different list, so the attempt fails.
                if (listOfClickedNumbers!!.size == 3) {
                    if(listOfNumbers?.let { HashSet(it) } == listOfClickedNumbers?.let { HashSet(it) }) {
                        if(listOfClickedNumbers!! == listOfNumbers) {
                            successNumberPad()
                        } else {
                            // Right numbers in the wrong order count as a failed attempt
                            isClickedNumberTrue = false
                        }
                    } else {
                        // A repeated tap leaves three taps that do not cover all three numbers
                        isClickedNumberTrue = false
                    }
                }

                // Reached on a miss, on a duplicate or on a wrong order after three taps. The
                // targets in listOfNumbers are left unchanged, so the user retries the same
                // sequence.
                if(!isClickedNumberTrue) {
                    listOfClickedNumbers?.clear()
                    val errorNumberPadAnimation: Animation =
                        AnimationUtils.loadAnimation(activity, R.anim.shake)
                    rvNumberPadKids?.startAnimation(errorNumberPadAnimation)
                    // Installs a new adapter over the same list and registers this same listener
                    // on it again, so the next tap is handled the same way.
                    setReclyclerViewAdapter()

                    // API 31 and later vibrate through VibratorManager; older releases use
                    // Vibrator, with the one-shot effect on API 26 or later and a raw 400 ms
                    // duration below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val vibratorManager =
                            activity!!.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        val combinedVibration =
                            CombinedVibration.createParallel(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))

                        vibratorManager.vibrate(combinedVibration)
                    } else {
                        val vibrator =
                            activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        400,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                vibrator.vibrate(400) // Deprecated in API 26
                            }
                        }
                    }
                }
            }
        }
    }

    private fun successNumberPad() {
        // A null activity gives a null listener and no callback. A non-null activity that does not
        // implement KidsDialogListener makes this cast throw.
        val listener = activity as KidsDialogListener?
        UIUtil.dismissDialog(dialog)
        // Called only after a correct sequence, so success is always true from this path.
        listener?.onCloseKidsDialogFragment(true, source)
    }

    /**
     * Responsible for to have a communication between this class and Activity.
     */
    interface KidsDialogListener {
        /**
         * Receives the result together with the source value given to newInstance, so one host can
         * tell apart several uses of the dialog.
         */
        fun onCloseKidsDialogFragment(success: Boolean, source: Int)
    }
}
