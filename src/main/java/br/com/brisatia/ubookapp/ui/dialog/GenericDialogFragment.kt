/*
 * Shows any Fragment, given by class, inside a dialog pinned to the bottom of the screen.
 * newInstance stores the class name and an optional arguments bundle in the dialog's own
 * arguments. On first creation, onCreateView builds that fragment by name through the child
 * FragmentManager's factory, hands it the stored bundle and puts it into android.R.id.content.
 * onStart then sizes the window to the full display width and 97.5% of the display height.
 * setStyle in onCreate applies the full-screen dialog theme before the dialog exists.
 */
package br.com.brisatia.ubookapp.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R

class GenericDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_FRAGMENT_CLASS_NAME = "arg_fragment_class_name"
        private const val ARG_FRAGMENT_ARGUMENTS = "arg_fragment_arguments"

        /**
         * Only the class name goes into the bundle, because the child is rebuilt from it later; a
         * null arguments bundle is stored as null, and onCreateView then leaves the child's
         * arguments unset.
         */
        fun <T : Fragment> newInstance(fragmentClass: Class<T>, arguments: Bundle? = null): GenericDialogFragment {
            val fragment = GenericDialogFragment()
            val args = Bundle()
            args.putString(ARG_FRAGMENT_CLASS_NAME, fragmentClass.name)
            args.putBundle(ARG_FRAGMENT_ARGUMENTS, arguments)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val width: Int
            val height: Int

            it.window?.setGravity(Gravity.BOTTOM)

            width = context?.resources?.displayMetrics?.widthPixels ?: 0
            // A 2000 px tall display gives 1950 px; with no context, both width and height fall
            // back to 0.
            height = (context?.resources?.displayMetrics?.heightPixels?.times(0.975))
                       ?.toInt() ?: 0

            it.window?.setLayout(width, height)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.GenericDialogFullScreen) // dialog full screen
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // After a configuration change the child FragmentManager restores the earlier child, so
        // skipping this step when state exists keeps a second copy from being added.
        if (savedInstanceState == null) arguments?.let {
            it.getString(ARG_FRAGMENT_CLASS_NAME)?.let { className ->
                val fragment = childFragmentManager.fragmentFactory.instantiate(
                    requireContext().classLoader,
                    className
                )

                it.getBundle(ARG_FRAGMENT_ARGUMENTS)?.let { args ->
                    fragment.arguments = args
                }

                childFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
