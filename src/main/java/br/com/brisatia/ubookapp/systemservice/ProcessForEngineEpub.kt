/*
 * Downloads an EPUB and opens it in the reader, using the product's preview URL or the full file
 * resolved by EbookSystemService. The steps run in order: resolve the URL and DRM values, persist
 * a Download record if the passed one is unsaved, set the reader's DRM key, stream the file to
 * disk through OkHttp while reporting progress, then mark it downloaded and open the reader.
 * Dialogs, errors and opening the reader are launched on the main thread, and failures go to the
 * listener.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.brisatia.domain.Download
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.EbookSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.io.FileOutputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus

internal suspend fun CoroutineScope.processForEngineEpub(isPreview: Boolean, myProduct: MyProduct,
                                                         download: Ref.ObjectRef<Download>, listId: Long, listener: ReaderSystemServiceProcessListener?, context: Context) {
    // Each value is assigned exactly once in every branch below, and success decides whether the
    // download step runs at all.
    val fileUrl: String; val drmKey: String; val hasDrm: String; val success: Boolean

    if (isPreview) {
        fileUrl = myProduct.product.epubPreview
        drmKey = ""
        hasDrm = ""
        success = true
    } else {
        // Full books need the customer token, and the response says whether the book has DRM and
        // carries both a plain and a DRM file URL.
        val epubFileData = EbookSystemService.getEpubFile(myProduct.catalogId, CustomerHelper.getToken())
        if (epubFileData.response.success) {
            drmKey = epubFileData.drmKey
            hasDrm = epubFileData.hasDrm.toString()
            // The DRM-protected file is only used when the device supports DRM and the book has it
            if (EnvironmentUtil.canUseDRM() && hasDrm.toBoolean()) {
                fileUrl = epubFileData.drmFileUrl!!
            } else {
                fileUrl = epubFileData.fileUrl!!
            }
            success = true
        } else {
            // The error is reported on the main thread while this coroutine carries on with
            // success false, so nothing further runs.
            launch(Dispatchers.Main) { reportResponseError(epubFileData, listener) }
            fileUrl = ""
            drmKey = ""
            hasDrm = ""
            success = false
        }
    }

    if (success) {
        // An id of 0 marks a download that was never stored; a stored one keeps the data saved
        // earlier, including its file URL.
        if (download.element!!.id == 0L) {
            val downloadData = hashMapOf<String, String>(
                    "file-url" to fileUrl,
                    "drm-key" to drmKey,
                    "has-drm" to hasDrm)

            download.element = Download(0, "catalog", myProduct.product.catalogId, myProduct.product.catalogType, 0, 0,
                    "ebook-epub", downloadData, 0, false, DateTime.getCurrentDateTime())
            DownloadRepository.insert(download.element!!)
            // Re-reading by catalog id replaces the unsaved object, and through the Ref the caller
            // also sees the stored record.
            download.element = DownloadRepository.findByCatalogId(myProduct.catalogId)
        }

        if (download.element.data.containsKey("drm-key")) {
            Application.getInstance().readerData.drmKey = download.element.data["drm-key"].toString()
        }

        val productDownloadDir = EnvironmentHelper.getProductDownloadDir(myProduct.product.catalogId, isPreview)
        val filePath = EnvironmentHelper.getEpubDownloadFilePath(myProduct.product.catalogId, isPreview)
        FileHelper.createDir(productDownloadDir)

        // The URL comes from the stored download data, so an existing record reuses its saved URL
        // rather than the one fetched above.
        val url: String = download.element!!.data["file-url"]!!

        val request = Request.Builder().url(url).build()


        val progressListener =  DownloadProgressListener(this@processForEngineEpub, context)

        // The network interceptor hands responses to ProgressResponseInterceptor, which reports to
        // the progress listener built with this scope and context.
        val client = OkHttpClient.Builder().addNetworkInterceptor(ProgressResponseInterceptor(progressListener)).build()

        launch(Dispatchers.Main) { showDownloadingDialog(context) }

        try {
            // execute blocks the calling thread, and use closes the response afterward.
            client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                val input = response.body!!.byteStream()
                val output = FileOutputStream(filePath)

                val data = ByteArray(4096)

                // Copies up to 4096 bytes at a time until read returns -1 at the end of the
                // stream.
                while (true) {
                    val read = input.read(data)
                    if (read == -1) break
                    output.write(data, 0, read)
                }

                output.flush()
                output.close()

                // Only a file that exists on disk marks the product and download as downloaded,
                // posts the DOWNLOADED queue event and opens the reader.
                if (FileHelper.isFile(filePath)) {
                    MyProductRepository.setDownloadedByCatalogId(myProduct.catalogId, true)
                    DownloadRepository.setDownloadedByCatalogId(myProduct.catalogId, true)

                    val item = DownloadQueueSystemService.getByCatalogItem(myProduct.product.catalogId,
                            myProduct.product.catalogType, 0, listId, myProduct.product.engine)
                    EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.DOWNLOADED, item!!))
                    launch(Dispatchers.Main) { openReaderAfterDownload(context, myProduct, listId, isPreview, listener) }
                } else { launch(Dispatchers.Main) { showGenericErrorAfterDownload(listener) } }
            } else { launch(Dispatchers.Main) { showGenericErrorOnDownload(listener) } }
            }
        } catch (e: Exception) { Logger.e("[ReaderSystemService : processForEngineEpub] Problema ao baixar arquivo: ${e.message}");launch(Dispatchers.Main) { reportException(listener, e) }  }

    }
}
