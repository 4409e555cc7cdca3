/*
 * Builds one page of a home-screen slide. It reads a title, an HTML subtitle and a background
 * drawable id from the arguments packed by newInstance, and shows them. Login, optional signup and
 * marketplace-picker taps go to AppUtil navigation helpers. The page also shows the icon and title
 * of the marketplace held by ApplicationCore.shared(), looking up their resource ids by name when
 * the view is created, so each page reflects the marketplace selected at that moment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore

class HomeSlidePageFragment : Fragment() {

    private var title: String = ""
    private var subtitle: String = ""
    private var background: Int = 0

    private var btLogin: Button? = null
    private var btSignUp: Button? = null
    private var tvTitle: TextView? = null
    private var tvSubtitle: TextView? = null
    private var ivBackground: ImageView? = null
    private var tvMarketplaceTitle: TextView? = null
    private var ivMarketplaceIcon: ImageView? = null
    private var selectMarketplaceContent: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_home_slide_page, null)

        // Arguments are reread on every onCreateView, so the fields are refilled whenever the view
        // is recreated. Absent values fall back to an empty string or 0.
        title = arguments?.getString("title") ?: ""
        subtitle = arguments?.getString("subtitle") ?: ""
        background = arguments?.getInt("background") ?: 0

        tvTitle = rootView.findViewById(R.id.tvTitle) as TextView?
        tvTitle?.text = title
        // The subtitle is parsed as HTML and set as a spannable, so markup in the string shows as
        // styling rather than as literal tags.
        tvSubtitle = rootView.findViewById(R.id.tvSubtitle) as TextView?

        @Suppress("DEPRECATION")
        tvSubtitle?.setText(Html.fromHtml(subtitle), TextView.BufferType.SPANNABLE)

        ivBackground = rootView.findViewById(R.id.ivBackground) as ImageView?
        ivBackground?.setImageResource(background)

        btLogin = rootView.findViewById(R.id.btLogin) as Button?
        btLogin?.setOnClickListener {
            AppUtil.goToHomeLoginActivity(context)
        }

        btSignUp = rootView.findViewById(R.id.btSignUp) as Button?
        btSignUp?.let {
            // Whether signup is offered depends on the current marketplace's hasSignup flag. When
            // it is false the button is GONE, taking no layout space, and no click listener is
            // attached.
            val core = ApplicationCore.shared()

            if (core.marketplace.hasSignup) {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    AppUtil.goToHomeSignUpActivity(context)
                }
            } else {
                it.visibility = View.GONE
            }
        }

        // Inside apply, a bare context would resolve to the View's own getContext(). The labelled
        // this@HomeSlidePageFragment makes the navigation use the fragment's context instead.
        selectMarketplaceContent = rootView.findViewById<View>(R.id.selectMarketplaceContent)?.apply {
            setOnClickListener {
                AppUtil.goToMarketplaceListActivity(this@HomeSlidePageFragment.context)
            }
        }

        //Set marketplace icon and title
        val resources = Application.instance.resources
        // Resource ids are built from marketplace fields by name. For example, an imageResource of
        // "x" resolves the drawable ic_marketplace_x in this app's package, and the title field
        // likewise picks marketplace_title_<title>.
        val resourceId = resources.getIdentifier("ic_marketplace_${ApplicationCore.shared().marketplace.imageResource}", "drawable", Application.instance.packageName)
        val titleResourceId = resources.getIdentifier("marketplace_title_${ApplicationCore.shared().marketplace.title}", "string", Application.instance.packageName)
        tvMarketplaceTitle = rootView.findViewById<TextView>(R.id.tvMarketplaceTitle)?.apply {
            setText(titleResourceId)
        }

        ivMarketplaceIcon = rootView.findViewById(R.id.ivMarketplaceIcon) as ImageView?
        ivMarketplaceIcon?.setImageResource(resourceId)
        // The same title string doubles as the icon's content description for accessibility.
        ivMarketplaceIcon?.contentDescription = getString(titleResourceId)

        return rootView
    }

    companion object {
        /**
         * Values go into the arguments Bundle so they are kept when the system recreates the
         * fragment. These keys must match the ones read in onCreateView.
         */
        fun newInstance(title: String, subtitle: String, background: Int): HomeSlidePageFragment {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("subtitle", subtitle)
            bundle.putInt("background", background)

            val fragment = HomeSlidePageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
