/*
 * Runs an Android service that downloads queued audio files one at a time: book chapters from the
 * catalog, or news items. Callers use the companion helpers to send an intent carrying an Action.
 * onStartCommand adds or cancels entries in DownloadQueueSystemService, then starts a one-second
 * timer. On each tick, unless a download is already running or no network allows downloading, the
 * timer runs processCurrentDownload on the first available queue entry. That method prepares the
 * local records, streams the file with OkHttp and stores the outcome. Every state change goes
 * through setStateAndNotify, which writes the state to the queue entry and posts an EventBus
 * event. The downloadRunning flag and a lock on the service instance keep ticks from overlapping,
 * and an empty queue makes the service stop itself.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.enums.OkHttpTagEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.systemservice.ImageCacheSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.ReferenceProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.text.StringHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink

import org.greenrobot.eventbus.EventBus

/**
 * Holds the state of one service instance: the OkHttp client and call of the transfer in progress,
 * the flag that allows only one download at a time, the timer that drives the queue, and the last
 * product that got an analytics event.
 */
class DownloadBackgroundService : Service() {

    /**
     * Each helper packs an Action and its arguments into extras, then hands the intent to
     * Application.instance.startServiceOrForegroundService. The extra keys must match the ones
     * onStartCommand reads back; a missing long extra is read there as 0.
     */
    companion object {
        /**
         * Queues a catalog item by catalog id and type, chapter, list and engine. All of these go
         * to DownloadQueueSystemService.addCatalogItem once the intent arrives.
         */
        fun actionAdd(context: Context, catalogId: Long, catalogType: String, chapterId: Long, listId: Long, engine: String) {
            Logger.d("[DownloadBackgroundService : actionAdd]")
            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.ADD)
            intent.putExtra("catalogId", catalogId)
            intent.putExtra("catalogType", catalogType)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("listId", listId)
            intent.putExtra("engine", engine)
            Application.instance.startServiceOrForegroundService(intent)
        }

        /**
         * Queues a news item. onStartCommand passes only newsItemId and listId on to the queue.
         */
        fun actionAddForNews(context: Context, newsItemId: Long, listId: Long) {
            Logger.d("[DownloadBackgroundService : actionAddForNews]")
            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.ADD_FOR_NEWS)
            intent.putExtra("newsItemId", newsItemId)
            intent.putExtra("listId", listId)
            Application.instance.startServiceOrForegroundService(intent)
        }

        /**
         * The id is the string id of a queue entry, as used by
         * DownloadQueueSystemService.getByQueueItemId and remove.
         */
        fun actionStop(context: Context, id: String) {
            Logger.d("[DownloadBackgroundService : actionStop]")
            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP)
            intent.putExtra("id", id)
            Application.instance.startServiceOrForegroundService(intent)
        }

        /**
         * Asks the service to cancel every queue entry; no arguments travel with the intent.
         */
        fun actionStopAll(context: Context) {
            Logger.d("[DownloadBackgroundService : actionStopAll]")
            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP_ALL)
            Application.instance.startServiceOrForegroundService(intent)
        }
    }

    /**
     * Travels as a Serializable extra under "action". onStartCommand reads it with the typed
     * getSerializableExtra on Android 13 and later and with a safe cast before that, so a missing
     * or foreign value becomes null and nothing is done.
     */
    enum class Action {
        ADD,
        ADD_FOR_NEWS,
        STOP,
        STOP_ALL
    }

    init {
        Logger.i("[DownloadBackgroundService : init]")
    }

    /**
     * Timer period in milliseconds. Once the service is idle, a newly queued entry waits at most
     * about one tick, 1000 ms, before processing starts.
     */
    private val TIMER_INTERVAL: Int = 1000

    /**
     * Set only while a request is being made and reset to null after the stream closes or fails.
     * cancelRequestCall uses call to abort a transfer that is still running when the service
     * terminates.
     */
    private var client: OkHttpClient? = null
    private var call: Call? = null
    /**
     * Catalog id of the product that last triggered AppEvents.onProductDownload. It starts at 0
     * and lives only as long as this service instance.
     */
    private var latestProductDownloaded: Long = 0

    /**
     * Null until the first onStartCommand. The null check in setupDownloadStarterTimer keeps
     * repeated starts from scheduling a second timer, and cancelTimerDownloadStarter sets it back
     * to null.
     */
    private var timerDownloadStarter: Timer? = null
    /**
     * Set to true by the timer right before processCurrentDownload. That method sets it back to
     * false when it finds the queue empty or ends a catalog or news entry, and stopDownload clears
     * it too. While it is true, every tick returns at once.
     */
    private var downloadRunning: Boolean = false

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        Logger.d("[DownloadBackgroundService : onBind]")
        return null
    }

    /**
     * The queue entry is looked up before addCatalogItem runs, and that looked-up entry gets the
     * ON_QUEUE state and the matching event, so listeners can show the item as queued.
     */
    private fun downloadAdd(catalogId: Long, catalogType: String?, chapterId: Long, listId: Long, engine: String?) {
        Logger.d("[DownloadBackgroundService : downloadAdd]")
        var queueItem = DownloadQueueSystemService.getByCatalogItem(catalogId, catalogType, chapterId, listId, engine)
        DownloadQueueSystemService.addCatalogItem(catalogId, catalogType, chapterId, listId, engine)
        setStateAndNotify(queueItem, DownloadStateEnum.ON_QUEUE)
    }

    /**
     * Only adds the entry. No state or event is posted here, so listeners first hear of a news
     * item when the timer sets it to PROCESSING.
     */
    private fun downloadAddForNews(newsItemId: Long, listId: Long) {
        Logger.d("[DownloadBackgroundService : downloadAddForNews]")
        DownloadQueueSystemService.addNewsItem(newsItemId, listId)
    }

    /**
     * The entry's end state depends on chapters already fetched: with subItemsTotalDownloaded 3 it
     * becomes DOWNLOADED_PARTIAL, with 0 it becomes NOT_ON_QUEUE. The event is posted before the
     * entry is removed. The download loop in processCurrentDownload checks the entry's state after
     * each chunk and stops once it is no longer DOWNLOADING.
     */
    private fun stopDownload(queueItemId: String?) {
        Logger.d("[DownloadBackgroundService : stopDownload]")
        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
        downloadRunning = false
        if (queueItem.subItemsTotalDownloaded > 0) {
            setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADED_PARTIAL)
        } else {
            setStateAndNotify(queueItem, DownloadStateEnum.NOT_ON_QUEUE)
        }
        DownloadQueueSystemService.remove(queueItemId)
    }

    /**
     * Reads the "list-id" string from extData. A missing or null value gives -1, and "42" gives
     * 42. A value that is not a String fails the cast, and a non-numeric string makes toLong
     * throw.
     */
    private fun getListId(queueItem: DownloadQueueItem): Long {
        val listId: String = queueItem.extData["list-id"] as String? ?: return -1
        return listId.toLong()
    }

    /**
     * Each entry is stopped on its own. An exception from one entry is printed and the loop goes
     * on with the rest.
     */
    private fun stopAllDownloads() {
        Logger.d("[DownloadBackgroundService : stopAllDownloads]")
        for (queueItem in DownloadQueueSystemService.getAll()) {
            try {
                stopDownload(queueItem.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the timer thread while holding the service lock, and handles one queue entry per
     * call. The entry is fetched again with getByQueueItemId at each step rather than kept, so
     * each step reads the latest stored state, progress and currentSubItemId. Each check that
     * fails sets ERROR with the generic message, removes the entry and clears downloadRunning. On
     * success the timer can start the next download on a later tick.
     */
    private fun processCurrentDownload() {
        val queueItem = DownloadQueueSystemService.getFirstAvailableItem()
        val queueItemId = queueItem.id

        // An itemId of 0 means no entry was available. Only downloadRunning is reset; the queue is
        // left untouched.
        if (DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId == 0L) {
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Download queue is empty")
            downloadRunning = false
            return
        }

        // catalog
        if (DownloadQueueSystemService.getByQueueItemId(queueItemId).downloadItemType == "catalog") {
            DownloadQueueSystemService.updateCurrentSubItemId(queueItemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId)

            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new catalog item download")
            setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.PROCESSING)

            // MyProductSystemService.add is called with list type 0 and the entry's list id, which
            // is -1 when "list-id" is absent. A false added result ends the entry with ERROR
            // before any remote refresh.
            val catalogId: Long = DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId
            val listType: Long = 0
            val addSuccess: Boolean = MyProductSystemService.add(catalogId, listType, getListId(DownloadQueueSystemService.getByQueueItemId(queueItemId)), false).added
            if (!addSuccess) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to favorites")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // Refreshes the product from the server by itemId and itemType, so the local product
            // and chapter rows used below are current.
            val updateSuccess: Boolean = MyProductSystemService.updateFromRemote(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).itemType).updated
            if (!updateSuccess) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while updating product data")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // Loads the user's product row together with its product by catalog id and list id. An
            // id of 0 on either row means nothing was found.
            val myProduct = MyProductRepository.findWithProductByCatalogIdAndListId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, getListId(DownloadQueueSystemService.getByQueueItemId(queueItemId)))
            if (myProduct.id == 0L || myProduct.product.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My Product or Product data on local database")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // A product already marked downloaded ends as DOWNLOADED without any network transfer.
            if (myProduct.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // Only a media type of exactly "listen" goes on to download; every other value ends
            // the entry with ERROR.
            if (ProductHelper.getProductMediaType(myProduct.product) != "listen") {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Only audio download is supported")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            var myProductChapter: MyProductChapter? = null
            // A subItemId of 0 means no fixed chapter was asked for. The first chapter not yet
            // downloaded is chosen, and ascChapters is true only when chapterOrder is
            // "sequence-asc"; that flag is passed to the repository as the sequence order.
            if (DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId == 0L) {
                val ascChapters = myProduct?.product?.chapterOrder == "sequence-asc"
                myProductChapter = MyProductChapterRepository.findFirstByCatalogIdAndDownloadedOrderBySequence(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, false, ascChapters)

                // If no chapter is left (id <= 0), the product's downloaded flag is recomputed
                // from its chapters and the entry ends as DOWNLOADED.
                if (myProductChapter.id <= 0) {
                    Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")
                    MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                    DownloadQueueSystemService.remove(queueItemId)
                    downloadRunning = false
                    return
                }

                // Sends onProductDownload only when the catalog id differs from the last one sent.
                // For example, chapters of catalog 10 processed back to back fire it once, but
                // catalog 10, then 11, then 10 again fires it three times.
                if (latestProductDownloaded != myProduct.product.catalogId) {
                    latestProductDownloaded = myProduct.product.catalogId

                    val refProduct = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType,
                        myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName,
                        myProduct.product.catalogPlus)

                    AppEvents.onProductDownload(refProduct)
                }
            } else {
                // A specific chapter was requested. A chapter id not found locally ends the entry
                // with ERROR; otherwise the chapter and episode analytics events fire every time.
                myProductChapter = MyProductChapterRepository.findByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId)
                if (myProductChapter.id <= 0) {
                    Logger.e("[DownloadBackgroundService : processCurrentDownload] The chapter was not found on local database")
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                        DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                    DownloadQueueSystemService.remove(queueItemId)
                    downloadRunning = false
                    return
                }

                val refProduct = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType,
                    myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName,
                    myProduct.product.catalogPlus)

                AppEvents.onProductChapterDownload(refProduct)
                AppEvents.onProductEpisodeDownload(refProduct, myProductChapter.productChapter.title)
            }

            // Stores the chapter actually chosen. The Download lookup, setDownloadedByChapterId
            // and notifyState read currentSubItemId later.
            DownloadQueueSystemService.updateCurrentSubItemId(queueItemId, myProductChapter.chapterId)

            // Update image caches (product)
            ImageCacheSystemService.addProductCache(myProduct.product)

            // A chapter that is already downloaded ends the whole entry as DOWNLOADED and removes
            // it.
            if (myProductChapter.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Chapter was downloaded")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

            // Update image caches (chapter)
            ImageCacheSystemService.addProductChapterCache(myProduct.product, myProductChapter.productChapter)

            // The chapter URL is URI-decoded first. The file name comes from that URL and the
            // directory from the product's catalog id. If any of the three is empty, the entry
            // ends with ERROR before anything touches disk or network.
            val url: String = StringHelper.decodeUri(myProductChapter.productChapter.fileUrl)
            val targetDir: String = EnvironmentHelper.getAudioDir(myProduct.catalogId, false)
            val fileName: String = FileHelper.getFilenameFromUrl(url)
            if (url.isEmpty() || targetDir.isEmpty() || fileName.isEmpty()) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // createDir makes sure the target directory exists. file.sink() opens the file without
            // append, so an earlier file of the same name is overwritten.
            val file: File = File(targetDir, fileName)
            FileHelper.createDir(targetDir)
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download directory: %s", targetDir))
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download target file: %s", file.path))

            // Progress goes back to 0 and the state to DOWNLOADING. The read loop treats any later
            // change away from DOWNLOADING as a cancel.
            DownloadQueueSystemService.updateProgress(queueItemId, 0)
            setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)

            try {
                updateNotification(Kite.string.get(R.string.notification_message_download_running))
                // A new client is built for each download and follows redirects, including those
                // between http and https. The client and the call are kept in fields so that
                // terminate can abort the request.
                client = OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build()
                val request: Request = Request.Builder()
                    .url(url)
                    .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                    .build()
                call = client!!.newCall(request)
                // execute blocks the timer thread until headers arrive. A non-2xx code closes the
                // response and throws, which the catch below turns into ERROR.
                val response = call!!.execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Unexpected response code: " + response.code)
                }
                val body: ResponseBody = response.body!!
                // contentLength is -1 when the server does not send a length, and the progress
                // formula below then reports 0.
                val endLength: Long = body.contentLength()
                val source: BufferedSource = body.source()
                // Each read moves up to 8 KiB from the network straight into the sink's own
                // buffer, and emit then writes the completed data to the file, so no separate byte
                // array is needed.
                val sink: BufferedSink = file.sink().buffer()
                val sinkBuffer: Buffer = sink.buffer
                val BUFFER_SIZE = 8 * 1024L
                var totalBytesRead: Long = 0
                var downloadCanceled: Boolean = false
                var bytesRead: Long = 0
                // Reads until the source returns -1 at end of stream; totalBytesRead adds up the
                // size of each chunk.
                while (((source.read(sinkBuffer, BUFFER_SIZE).also { bytesRead = it }) != -1L)) {
                    // This state check runs once per chunk. A stop request from stopDownload or
                    // stopAllDownloads changes the stored state, and the loop leaves on its next
                    // chunk.
                    if (DownloadQueueSystemService.getByQueueItemId(queueItemId).state != DownloadStateEnum.DOWNLOADING) {
                        downloadCanceled = true
                        break
                    }
                    sink.emit()
                    totalBytesRead += bytesRead
                    // Progress is stored and announced only when isLatestProgressUpdateExpired
                    // allows it, so events are not posted for every 8 KiB chunk.
                    if (DownloadQueueSystemService.isLatestProgressUpdateExpired(queueItemId)) {
                        // Percent is bytes read times 100 over contentLength. For example,
                        // 4,194,304 of 8,388,608 bytes gives 50. An unknown (-1) or zero
                        // contentLength gives 0.
                        DownloadQueueSystemService.updateProgress(queueItemId, if (endLength > 0) (totalBytesRead * 100 / endLength).toInt() else 0)
                        notifyState(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)
                    }
                }
                // The sink is flushed before closing so buffered bytes reach the file, and the
                // client and call are released in the same way whether the loop ended or was
                // cancelled.
                sink.flush()
                sink.close()
                source.close()
                client = null
                call = null

                // A cancelled transfer sets the stored state to NOT_ON_QUEUE and returns without
                // creating a Download record or marking the chapter downloaded.
                if (downloadCanceled) {
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.NOT_ON_QUEUE)
                    downloadRunning = false
                    return
                }

                Logger.d(String.format("[DownloadBackgroundService : processCurrentDownload] Download saved on: %s", file))
                // Looks up the Download record by catalog id and the chosen chapter. A new record
                // with the "file-url" extra is inserted only when none exists (id 0), so
                // downloading the same chapter again adds no second record.
                var download: Download = DownloadRepository.findByCatalogIdAndChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId)
                if (download.id == 0L) {
                    val extData = HashMap<String, String>()
                    extData.put("file-url", url)
                    download = Download(0, "catalog", myProduct.product.catalogId, myProduct.product.catalogType, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, 0, "audio-brisatia", extData, 0, true, DateTime.getCurrentDateTime())
                    DownloadRepository.insert(download)
                }

                // Marks the chapter as downloaded, recomputes the product flag, then announces
                // DOWNLOADED for the chapter.
                MyProductChapterRepository.setDownloadedByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, true)
                MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)

                // If the entry returned by updateCounter is in the DOWNLOADED state, a copy of it
                // with the two arguments after itemType set to 0 is announced as DOWNLOADED, and
                // the entry is then removed. Otherwise the entry stays in the queue for a later
                // tick.
                val oldQueueItem = DownloadQueueSystemService.updateCounter(queueItemId)
                if (oldQueueItem.state == DownloadStateEnum.DOWNLOADED) {
                    setStateAndNotify(
                            DownloadQueueItem(
                                oldQueueItem.id,
                                oldQueueItem.downloadItemType,
                                oldQueueItem.state,
                                oldQueueItem.itemId,
                                oldQueueItem.itemType,
                                0,
                                0,
                                oldQueueItem.subItemsTotal,
                                oldQueueItem.subItemsTotalDownloaded,
                                oldQueueItem.progress,
                                oldQueueItem.latestProgressUpdate,
                                oldQueueItem.errorMessage,
                                oldQueueItem.url,
                                oldQueueItem.extData,
                                oldQueueItem.engine
                            ),
                            DownloadStateEnum.DOWNLOADED
                    )
                    DownloadQueueSystemService.remove(queueItemId)
                }
                // Switches the notification back to the processing message. Clearing
                // downloadRunning lets the next tick pick up the next entry.
                updateNotification(Kite.string.get(R.string.notification_message_download_processing))
                downloadRunning = false
                return
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")
                client = null
                call = null
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                updateNotification(Kite.string.get(R.string.notification_message_download_processing))
                downloadRunning = false
                return
            }
        }
        // news
        else if (DownloadQueueSystemService.getByQueueItemId(queueItemId).downloadItemType == "news") {

            // Follows the catalog path step for step, but registers the item with
            // MyNewsSystemService using the customer token and handles no chapters.
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new news item download")
            setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.PROCESSING)

            val addSuccess: Boolean = MyNewsSystemService.add(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, CustomerHelper.getToken()).added
            if (!addSuccess) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to news list")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // Ids of 0 on the user's news row or its news item mean the local data is missing, and
            // the entry ends with ERROR.
            val myNewsItem: MyNewsItem? = MyNewsItemRepository.findByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
            if (myNewsItem!!.id == 0L || myNewsItem.newsItem.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My News Item or News Item data on local database")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // A news item already marked downloaded ends as DOWNLOADED without a transfer.
            if (myNewsItem!!.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] News Item was fully downloaded")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // The audio URL is used as stored, without the URI decoding done on the catalog path.
            // The directory is keyed by news item id.
            val url: String = myNewsItem.newsItem.audioUrl
            val targetDir: String = EnvironmentHelper.getNewsAudioDir(myNewsItem.newsItemId)
            val fileName: String = FileHelper.getFilenameFromUrl(url)
            if (url.isEmpty() || targetDir.isEmpty() || fileName.isEmpty()) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            val file: File = File(targetDir, fileName)
            FileHelper.createDir(targetDir)
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download directory: %s", targetDir))
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download target file: %s", file.path))

            // Same start as the catalog path: progress 0, and the DOWNLOADING state that the read
            // loop watches.
            DownloadQueueSystemService.updateProgress(queueItemId, 0)
            setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)

            try {
                updateNotification(Kite.string.get(R.string.notification_message_download_running))
                client = OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build()
                val request: Request = Request.Builder()
                    .url(url)
                    .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                    .build()
                call = client!!.newCall(request)
                val response = call!!.execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Unexpected response code: " + response.code)
                }
                val body: ResponseBody = response.body!!
                val endLength: Long = body.contentLength()
                val source: BufferedSource = body.source()
                val sink: BufferedSink = file.sink().buffer()
                val sinkBuffer: Buffer = sink.buffer
                val BUFFER_SIZE = 8 * 1024L
                var totalBytesRead: Long = 0
                var downloadCanceled: Boolean = false
                var bytesRead: Long = 0
                // Same chunked copy as the catalog path. Each progress update here goes through
                // setStateAndNotify, which also writes DOWNLOADING again.
                while (((source.read(sinkBuffer, BUFFER_SIZE).also { bytesRead = it }) != -1L)) {
                    if (DownloadQueueSystemService.getByQueueItemId(queueItemId).state != DownloadStateEnum.DOWNLOADING) {
                        downloadCanceled = true
                        break
                    }
                    sink.emit()
                    totalBytesRead += bytesRead
                    if (DownloadQueueSystemService.isLatestProgressUpdateExpired(queueItemId)) {
                        DownloadQueueSystemService.updateProgress(queueItemId, if (endLength > 0) (totalBytesRead * 100 / endLength).toInt() else 0)
                        setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)
                    }
                }
                sink.flush()
                sink.close()
                source.close()
                client = null
                call = null

                if (downloadCanceled) {
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.NOT_ON_QUEUE)
                    downloadRunning = false
                    return
                }

                Logger.d(String.format("[DownloadBackgroundService : processCurrentDownload] Download saved on: %s", file))
                // At most one Download record per news item. A new record has type "news", zeroed
                // catalog fields and the news item id.
                var download: Download = DownloadRepository.findByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                if (download.id == 0L) {
                    val extData = HashMap<String, String>()
                    extData.put("file-url", url)
                    download = Download(0, "news", 0, "", 0, DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, "", extData, 0, true, DateTime.getCurrentDateTime())
                    DownloadRepository.insert(download)
                }

                // A news entry covers a single file, so it is marked downloaded and removed
                // straight away, with no counter step.
                MyNewsItemRepository.setDownloadedByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, true)
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)

                updateNotification(Kite.string.get(R.string.notification_message_download_processing))
                downloadRunning = false
                return
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")
                client = null
                call = null
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId),
                    DownloadStateEnum.ERROR, Kite.string.get(R.string.error_generic_request))
                DownloadQueueSystemService.remove(queueItemId)
                updateNotification(Kite.string.get(R.string.notification_message_download_processing))
                downloadRunning = false
                return
            }
        }
    }

    /**
     * The state is stored first, then the event is posted with the given state. The error message
     * is written only when it is non-null, so a plain state change keeps any earlier message.
     */
    private fun setStateAndNotify(queueItem: DownloadQueueItem, state: DownloadStateEnum, errorMessage: String? = null) {
        DownloadQueueSystemService.updateState(queueItem.id, state)
        if (errorMessage != null) {
            DownloadQueueSystemService.updateErrorMessage(queueItem.id, errorMessage)
        }
        notifyState(queueItem, state)
    }

    /**
     * Picks the event type. A news entry gets the news event. A catalog entry with
     * currentSubItemId or subItemId above 0 (for example, currentSubItemId 55) gets the chapter
     * event. With both at 0, it gets the catalog event.
     */
    private fun notifyState(queueItem: DownloadQueueItem, state: DownloadStateEnum) {
        if (queueItem.downloadItemType == "news") {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByNewsItemId(state, queueItem))
        } else if (queueItem.currentSubItemId > 0 || queueItem.subItemId > 0) {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(state, queueItem))
        } else {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(state, queueItem))
        }
    }

    /**
     * createNotificationAndStartForeground runs on every start, before the action is handled.
     * START_STICKY lets the system restart the service with a null intent, in which case only the
     * timer is set up.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("[DownloadBackgroundService : onStartCommand]")

        createNotificationAndStartForeground()

        if (intent != null) {
            // Android 13 and later read the extra with the class-checked getSerializableExtra;
            // older versions use the untyped call and a safe cast.
            val action: Action? = (
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra("action", Action::class.java)
                    } else {
                        (intent.getSerializableExtra("action")) as? Action
                    }
                    )

            // The default of 0 for missing long extras goes straight into the queue calls.
            when (action) {
                Action.ADD ->
                    downloadAdd(intent.getLongExtra("catalogId", 0),
                        intent.getStringExtra("catalogType"),
                        intent.getLongExtra("chapterId", 0),
                        intent.getLongExtra("listId", 0),
                            intent.getStringExtra("engine")
                        )
                Action.ADD_FOR_NEWS ->
                    downloadAddForNews(intent.getLongExtra("newsItemId", 0),
                        intent.getLongExtra("listId", 0))
                Action.STOP -> stopDownload(intent.getStringExtra("id"))
                Action.STOP_ALL -> stopAllDownloads()
                null -> {}
            }
        }

        // The timer is set up after the action, so an entry added by this intent can be picked up
        // on the timer's first run.
        setupDownloadStarterTimer()
        return START_STICKY
    }

    /**
     * Schedules with delay 0 and period 1000 ms, so the first tick runs at once on the Timer's own
     * thread. The qualified this makes the lock the service instance, not the anonymous TimerTask.
     * Ticks return early while a download runs or no network allows downloading. An empty queue
     * calls terminate, but that check comes after the network check, so with no usable network the
     * timer keeps ticking.
     */
    private fun setupDownloadStarterTimer() {
        if (timerDownloadStarter != null) {
            return
        }

        timerDownloadStarter = Timer()
        timerDownloadStarter?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@DownloadBackgroundService) {
                    // Wait current download complete
                    if (downloadRunning) {
                        return
                    }

                    // Is network available?
                    if (!Utils.canDownloadOnAnyNetwork()) {
                        return
                    }

                    // Queue is empty?
                    if (DownloadQueueSystemService.isEmpty()) {
                        terminate()
                        return
                    }

                    downloadRunning = true
                    processCurrentDownload()
                }
            }
        }, 0, TIMER_INTERVAL.toLong())
    }

    /**
     * On Android O and later, the service posts the DOWNLOAD notification and enters the
     * foreground; a failing startForeground is only logged. If no network is available, the
     * foreground state and its notification are removed again, while the service keeps running.
     */
    private fun createNotificationAndStartForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification: Notification = createNotification(Kite.string.get(R.string.notification_message_download))
            try {
                startForeground(NotificationEnum.DOWNLOAD.id, notification)
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : createNotificationAndStartForeground] Failed to start service (startForeground)")
                e.printStackTrace()
            }
        }
        if (!Utils.isNetworkAvailable) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * Reusing the DOWNLOAD id replaces the foreground notification in place instead of adding a
     * new one. It applies the same network check as createNotificationAndStartForeground.
     */
    private fun updateNotification(message: String) {
        val notification: Notification = createNotification(message)
        val mNotificationManager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(NotificationEnum.DOWNLOAD.id, notification)
        if (!Utils.isNetworkAvailable) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * Uses the DOWNLOAD_SERVICE channel id and takes the accent color from the current theme in
     * Application.instance.appData.
     */
    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(this, ChannelEnum.DOWNLOAD_SERVICE.toString())
            .setContentTitle(Kite.string.get(R.string.app_name))
            .setAutoCancel(true)
            .setContentText(message)
            .setColor(Kite.color.get(Application.instance.appData.currentTheme.notificationBackgroundColor))
            .setSmallIcon(R.drawable.ic_notification)
            .build()
    }

    /**
     * Cancels the timer first so no new tick starts. It then cancels the call, which makes a
     * blocked transfer on the timer thread fail into its catch path. After that it drops the
     * notification and stops the service. It runs from the timer on an empty queue, from onDestroy
     * and from onTaskRemoved; on a repeat call the timer and call are already null, so those two
     * steps do nothing.
     */
    private fun terminate() {
        Logger.i("[DownloadBackgroundService : terminate]")
        cancelTimerDownloadStarter()
        cancelRequestCall()
        removeDownloadsNotification()
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks. Setting the field to null lets
     * a later onStartCommand build a new timer.
     */
    private fun cancelTimerDownloadStarter() {
        timerDownloadStarter?.cancel()
        timerDownloadStarter?.purge()
        timerDownloadStarter = null
    }

    /**
     * Aborts the request in progress, if any; the field is cleared either way.
     */
    private fun cancelRequestCall() {
        call?.cancel()
        call = null
    }

    override fun onDestroy() {
        Logger.i("[DownloadBackgroundService : onDestroy]")
        terminate()
        super.onDestroy()
    }

    /**
     * Removing the app's task also stops downloads and the service.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")
        terminate()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Cancels the notification by the same DOWNLOAD id that startForeground and updateNotification
     * use.
     */
    private fun removeDownloadsNotification() {
        Logger.d("[DownloadBackgroundService : removeDownloadsNotification]")
        val mNotificationManager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(NotificationEnum.DOWNLOAD.id)
    }

}
