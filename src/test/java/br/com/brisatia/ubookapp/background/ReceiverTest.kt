package br.com.brisatia.ubookapp.background

import android.content.Intent
import android.view.KeyEvent
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.backgroundservice.MediaPlaybackService
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.receiver.CustomMediaButtonReceiver
import br.com.brisatia.ubookapp.receiver.UsbConnectionReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The broadcasts the app takes: the network coming and going (told to the screens on the event
 * bus), power connected and disconnected (the manifest's receiver), and the media buttons, which go
 * on to the player's media service.
 */
@RunWith(ProgramRunner::class)
class ReceiverTest {

    companion object {
        @ClassRule
        @JvmField
        val api = Background.Api()
    }

    class Listener {
        val states = mutableListOf<Boolean>()

        @Subscribe
        fun on(event: EventNetworkStateChanged) {
            states += event.isConnected
        }
    }

    @Test
    fun theScreensHearWhenTheNetworkGoesAndComesBack() {
        val server = api.server
        val listener = Listener()
        val app = ProgramStart.launch(server).application
        EventBus.getDefault().register(listener)

        Background.network(false)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        Screen.idle()
        Background.network(true)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        Screen.idle()

        EventBus.getDefault().unregister(listener)
        assertEquals(listOf(false, true), listener.states)
    }

    @Test
    fun powerEventsReachTheManifestsReceiverAndMediaButtonsThePlayersService() {
        val server = api.server
        val app = ProgramStart.launch(server).application
        val pm = RuntimeEnvironment.getApplication().packageManager
        for (action in listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED)) {
            val receivers = pm.queryBroadcastReceivers(Intent(action).setPackage(app.packageName), 0)
            assertEquals(UsbConnectionReceiver::class.java.name, receivers.single().activityInfo.name)
        }

        val button = Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE))
        val receiver = pm.queryBroadcastReceivers(button, 0).single().activityInfo.name
        assertEquals(CustomMediaButtonReceiver::class.java.name, receiver)
        CustomMediaButtonReceiver().onReceive(app, button)

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MediaPlaybackService::class.java.name, started.component?.className)
        @Suppress("DEPRECATION")
        val key = started.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
        assertTrue(key.keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
    }
}
