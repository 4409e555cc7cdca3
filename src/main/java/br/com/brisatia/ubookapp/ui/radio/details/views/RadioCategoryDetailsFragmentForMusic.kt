/*
 * A music radio category details screen that feeds the view model's data and channel-list flows
 * into the inherited updateView and updateChannelList methods. The view model is created once per
 * fragment instance, while the collectors are restarted for each view. newInstance stores only the
 * category's id, title and image in the arguments bundle.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import com.brisatia.domain.RadioCategory
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class RadioCategoryDetailsFragmentForMusic : RadioCategoryDetailsFragment() {

    /**
     * Scoped to this fragment rather than to its view, so the view model and its flows outlive
     * view recreation.
     */
    private val viewModel: RadioCategoryDetailsViewModel by viewModels(factoryProducer = {
        viewModelFactory
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
    }

    override fun initObservers() {
        // Both collectors are tied to the view lifecycle scope, so they are cancelled when the
        // view is destroyed and started again by the next onViewCreated. Null emissions are
        // skipped, leaving the view as it was.
        viewModel.data.onEach { data ->
            data?.let {
                updateView(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.channelList.onEach {
            it?.let {
                updateChannelList(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object {
        /**
         * Lets Java callers use newInstance as a plain static method.
         */
        @JvmStatic
        fun newInstance(radioCategory : RadioCategory): RadioCategoryDetailsFragmentForMusic {
            val fragment = RadioCategoryDetailsFragmentForMusic()
            val bundle = Bundle()
            bundle.putLong("categoryId", radioCategory.id)
            bundle.putString("title", radioCategory.title)
            bundle.putString("image", radioCategory.image)
            fragment.arguments = bundle
            return fragment
        }
    }
}
