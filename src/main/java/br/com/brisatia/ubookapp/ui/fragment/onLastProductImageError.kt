package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.util.Logger

/**
 * A failed image still ends the loading state, so the default cover replaces any spinner.
 */
private fun MainFragment.onLastProductImageError(e: Exception) {
    setRemoteDataLoadState(LoadStateEnum.LOADED)
    showProductCoverImageDefault()
    Logger.e("[MainFragment : showLastProductOnCenterButton] Error when load image: ${e.message}")
}
