package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener

/**
 * Engine API that provides a high level interface for loading publications and managing
 * the reader view and sync media players.
 */
interface ReadingSystemEngine {
    /**
     * List of ReaderPublication instances managed by the engine.
     */
    fun getReaderPublications(): List<ReaderPublication>

    /**
     * List of SyncMediaPlayer instances managed by the engine.
     */
    fun getSyncMediaPlayers(): List<SyncMediaPlayer>



    /**
     * Reader view used by the engine.
     */
    fun getReaderView(): ReaderView

    /**
     * Load a publication.
     */
    fun loadPublication(
        configuration: PublicationLoadConfiguration.Epub, onSuccess: (EpubReaderPublication) -> Unit, onError: (error: TelnetroException) -> Unit
    )

    /**
     * Load a publication.
     */
    fun loadPublication(
        configuration: PublicationLoadConfiguration.Pdf, onSuccess: (PdfReaderPublication) -> Unit, onError: (error: TelnetroException) -> Unit
    )



    /**
     * Unload a publication
     */
    fun unloadPublication(readerPublication: ReaderPublication)



    /**
     * Create a new sync media player.
     */
    fun createSyncMediaPlayer(
        timeline: SyncMediaTimeline,
        options: SyncMediaPlayerInitOptions = SyncMediaPlayerInitOptions()
    ): SyncMediaPlayer

    /**
     * Destroy a sync media player.
     */
    fun destroySyncMediaPlayer(player: SyncMediaPlayer)



    /**
     * Get notified when a event related to the license key has occurred.
     */
    fun addOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Stop listening to license events.
     */
    fun removeOnLicenseEventListener(listener: OnLicenseEventListener)

}
