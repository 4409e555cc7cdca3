/*
 * Sends system broadcasts into a launched program and checks where each one ends up. Listener
 * records, in order, every EventNetworkStateChanged posted on the default EventBus while it is
 * registered. The network test switches the shadowed network before each CONNECTIVITY_CHANGE
 * broadcast. The other test reads the power events from Robolectric's log. It then checks that a
 * media-button intent resolves to CustomMediaButtonReceiver, which starts MediaPlaybackService
 * with the key event.
 */
package br.com.brisatia.ubookapp.background

import android.content.Intent
import android.view.KeyEvent
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.backgroundservice.MediaPlaybackService
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.receiver.CustomMediaButtonReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The broadcasts the app takes: the network coming and going (told to the screens on the event
 * bus), power connected and disconnected (the manifest's receiver logs them), and the media buttons, which go
 * on to the player's media service.
 */
@RunWith(ProgramRunner::class)
class ReceiverTest : ServerTest() {

    class Listener {
        /**
         * Read only after unregistering, when no further events can be added.
         */
        val states = mutableListOf<Boolean>()

        /**
         * EventBus finds this method by its annotation and parameter type, and it requires the
         * method to be public.
         */
        @Subscribe
        fun on(event: EventNetworkStateChanged) {
            states += event.isConnected
        }
    }

    @Test
    fun theScreensHearWhenTheNetworkGoesAndComesBack() {
        val listener = Listener()
        val app = ProgramStart.launch(server).application
        // Registered after launch, so events posted while the program starts are not recorded.
        EventBus.getDefault().register(listener)

        Background.network(false)
        // The network is changed before each broadcast, so the receiver reads the new state when
        // it runs.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        // Idling delivers the broadcast and its bus event before the network changes again.
        Screen.idle()
        Background.network(true)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        Screen.idle()

        EventBus.getDefault().unregister(listener)
        // Exactly one event per broadcast, in order: false when the network went, true when it
        // came back.
        assertEquals(listOf(false, true), listener.states)
    }

    @Test
    fun powerEventsReachTheManifestsReceiverAndMediaButtonsThePlayersService() {
        val app = ProgramStart.launch(server).application
        val pm = RuntimeEnvironment.getApplication().packageManager
        // The manifest's receiver logs each (it does nothing more).
        ShadowLog.clear()
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        Screen.idle()
        val logged = ShadowLog.getLogs().map { it.msg }
        assertTrue(logged.toString(), logged.contains("[UsbConnectionReceiver : onReceive] Connected by USB cable"))
        assertTrue(logged.toString(), logged.contains("[UsbConnectionReceiver : onReceive] Disconnect from USB cable"))

        // setPackage limits resolution to this app's own receivers.
        val button = Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE))
        // single fails unless exactly one of the manifest's receivers takes media buttons.
        val receiver = pm.queryBroadcastReceivers(button, 0).single().activityInfo.name
        assertEquals(CustomMediaButtonReceiver::class.java.name, receiver)
        // Called directly on a new instance, so the receiver runs without any broadcast delivery.
        CustomMediaButtonReceiver().onReceive(app, button)

        // Other services (Firebase's) start meanwhile; the media button's is the player's.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == MediaPlaybackService::class.java.name }
        // The typed getParcelableExtra is deprecated from API 33 but still returns the extra.
        @Suppress("DEPRECATION")
        val key = started.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
        // The pause key reaches the service inside the start intent's extras.
        assertTrue(key.keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
    }
}
