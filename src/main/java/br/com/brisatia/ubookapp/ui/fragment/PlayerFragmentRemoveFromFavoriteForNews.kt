package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.MyNewsSystemServiceRemoveData

import org.greenrobot.eventbus.EventBus

/**
 * Called on the main thread with the result of a removal. The toast and list refresh are skipped
 * when nothing was removed or the fragment is detached.
 */
internal fun PlayerFragment.showNewsRemoved(data : MyNewsSystemServiceRemoveData) {
    if (data.removed && context != null) {
        Toast.makeText(context, Kite.string[R.string.favorite_deleted], Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(EventUpdateNewsItemList())
    }
}
