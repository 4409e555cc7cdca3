// Stand-in for the Telnetro reader's internal a.a.b.g.b.ReadingSystemEngineImpl (the Telnetro engine is not served).
package a.a.b.g.b

import a.a.a.a.i.ReadingSystemChannels
import android.util.Log
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The reading engine without its renderer: the Telnetro reader page and its scripts, which compile
 * and lay out publications, are not in this build. Loading a publication therefore fails with a
 * [TelnetroException], the engine holds no publication or player, and its reader view is an empty
 * view that keeps its settings and listeners. The page's console lines, should a page run, go to
 * the log.
 */
class ReadingSystemEngineImpl(
    private val assetStorage: AssetStorage,
    private val channels: ReadingSystemChannels,
) : ReadingSystemEngine {

    private val readerView = EmptyReaderView()
    private val licenseListeners = CopyOnWriteArrayList<OnLicenseEventListener>()

    init {
        channels.register(NativeBridgeChannelId.CONSOLE) { envelope ->
            (envelope.data as? ConsoleNotification)?.let { Log.i(TAG, "${it.logType}: ${it.message}") }
        }
    }

    override fun getReaderPublications(): List<ReaderPublication> = emptyList()

    override fun getSyncMediaPlayers(): List<SyncMediaPlayer> = emptyList()

    override fun getReaderView(): ReaderView = readerView

    override fun loadPublication(
        configuration: PublicationLoadConfiguration.Epub,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (error: TelnetroException) -> Unit,
    ) {
        onError(engineMissing("load an EPUB publication"))
    }

    override fun loadPublication(
        configuration: PublicationLoadConfiguration.Pdf,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (error: TelnetroException) -> Unit,
    ) {
        onError(engineMissing("load a PDF publication"))
    }

    /** No publication is ever loaded, so there is none to unload. */
    override fun unloadPublication(readerPublication: ReaderPublication) {
    }

    override fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer =
        throw engineMissing("create a sync media player")

    /** No player is ever created, so there is none to destroy. */
    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
    }

    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.add(listener)
    }

    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.remove(listener)
    }

    private companion object {
        const val TAG = "TelnetroEngine"

        fun engineMissing(what: String) = TelnetroException(
            "Cannot $what: the Telnetro reading engine is not part of this build.",
            errorType = "EngineUnavailable",
        )
    }
}
