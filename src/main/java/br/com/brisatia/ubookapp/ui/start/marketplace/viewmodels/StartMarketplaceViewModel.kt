/*
 * Supplies the marketplace picker with its choices and the user's pick. onLoadNewData copies the
 * visible marketplaces from ApplicationCore's shared list into listData and sets the load state to
 * LOADED. selectMarketplace stores the chosen entry in marketplace.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels

import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartMarketplaceViewModel : BaseViewModel() {

   val listData: MutableStateFlow<ArrayList<Marketplace>?> by lazy {
      MutableStateFlow(null)
   }

   val marketplace: MutableStateFlow<Marketplace?> by lazy {
      MutableStateFlow(null)
   }

   override fun needLoadNewData(): Boolean {
      return true
   }

   override fun onLoadNewData() {
      super.onLoadNewData()

      // Drops entries whose hidden flag is set and wraps the rest in a new ArrayList. For example,
      // three entries with one hidden give a list of two.
      listData.value = ArrayList(ApplicationCore.shared().marketplaceList.filter { !it.hidden })

      remoteDataLoadState = LoadStateEnum.LOADED
   }

   fun selectMarketplace(marketplace: Marketplace) {
      this.marketplace.value = marketplace
   }
}
