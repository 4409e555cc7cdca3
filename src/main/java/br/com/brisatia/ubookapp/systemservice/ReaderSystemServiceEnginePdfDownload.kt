/*
 * Downloads an ebook's PDF to local storage and then opens it in the reader. The URL comes from
 * the product's preview field or, for the full book, from EbookSystemService using the customer
 * token. A Download row is made sure to exist for the catalog id, and the body is streamed to disk
 * through an OkHttp client whose interceptor reports progress. On success, both repositories mark
 * the item downloaded, a queue event is posted and ReaderActivity is started. All dialog and
 * listener work is launched on Dispatchers.Main, while the blocking network and file work stays in
 * the calling coroutine.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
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

/**
 * The download ref is reassigned so the caller can see the stored row afterwards. Context may be
 * null, but it is dereferenced with !! when the reader is opened.
 */
internal suspend fun CoroutineScope.downloadEnginePdf(
    isPreview: Boolean,
    myProduct: MyProduct,
    download: Ref.ObjectRef<Download>,
    listId: Long,
    listener: ReaderSystemServiceProcessListener?,
    context: Context?
) {
    val pdfFileUrl: String
    if (isPreview) {
        pdfFileUrl = myProduct.product.pdfPreview!!
    } else {
        val pdfFileResult = EbookSystemService.getPdfFile(myProduct.catalogId, CustomerHelper.getToken())
        // A failed service response is reported on the main thread, and the function returns
        // before any row or file is touched.
        if (!pdfFileResult.response.success) {
            launch(Dispatchers.Main) {
                showPdfResponseError(pdfFileResult, listener)
            }
            return
        }
        pdfFileUrl = pdfFileResult.fileUrl!!
    }

    download.element = DownloadRepository.findByCatalogId(myProduct.catalogId)

    // An id of 0 is treated as no stored row. A new row carrying the URL under "file-url" is
    // inserted, then read back so the element holds its stored id.
    if (download.element.id == 0L) {
        val data = HashMap<String, String>()
        data["file-url"] = pdfFileUrl

        download.element = Download(
            0L,
            "catalog",
            myProduct.product.catalogId,
            myProduct.product.catalogType,
            0L,
            0L,
            "ebook-pdf",
            data,
            0L,
            false,
            DateTime.getCurrentDateTime())

        DownloadRepository.insert(download.element)

        download.element = DownloadRepository.findByCatalogId(myProduct.catalogId)
    }

    // Both paths depend on isPreview, so preview and full copies of the same catalog id are kept
    // separately.
    val productDownloadDir = EnvironmentHelper.getProductDownloadDir(myProduct.product.catalogId, isPreview)
    val pdfDownloadFilePath = EnvironmentHelper.getPdfDownloadFilePath(myProduct.product.catalogId, isPreview)

    FileHelper.createDir(productDownloadDir)

    // The URL just resolved is used, whether the row is new or already existed.
    val link = pdfFileUrl

    val request = Request.Builder()
        .url(link)
        .build()

    val progressListener = object : OkHttpProgressListener {
        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            if (contentLength <= 0L) return
            // Each progress callback posts its own main-thread job, so the dialog is never touched
            // from the network thread.
            launch(Dispatchers.Main) {
                // Integer division after scaling by 100, so 2048 of 8192 bytes gives 25. A zero or
                // unknown contentLength skips the update above.
                val percent = (100 * bytesRead / contentLength).toInt()
                UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_message_downloading, percent), true)
            }
        }
    }

    // The progress listener is wired into a client built for this single request.
    val client = OkHttpClient.Builder()
        .addNetworkInterceptor(ProgressResponseInterceptor(progressListener))
        .build()

    launch(Dispatchers.Main) {
        showPdfDownloadDialog(context)
    }

    try {

        // execute() blocks until the response arrives. A non-success status shows the generic
        // error and returns without writing anything.
        val responseHttp = client.newCall(request).execute()
        if (!responseHttp.isSuccessful) {
            launch(Dispatchers.Main) {
                showGenericPdfError(listener)
            }
            return
        }

        val responseBody = responseHttp.body!!
        val inputStream = responseBody.byteStream()
        val outputStream = FileOutputStream(pdfDownloadFilePath)
        // The 4 KiB buffer is written only up to bytesRead, because a read may fill it partly. A
        // return of -1 marks the end of the stream.
        val buffer = ByteArray(4 * 1024)
        while (true) {
            val bytesRead = inputStream.read(buffer)
            if (bytesRead == -1) break
            outputStream.write(buffer, 0, bytesRead)
        }
        outputStream.flush()
        outputStream.close()

        val isFile = FileHelper.isFile(pdfDownloadFilePath)
        if (!isFile) {
            launch(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                listener?.onError(Kite.string.get(R.string.error_generic_request), false, false)
            }
            return
        }

        MyProductRepository.setDownloadedByCatalogId(myProduct.catalogId, true)
        DownloadRepository.setDownloadedByCatalogId(myProduct.catalogId, true)

        // The lookup uses the product's catalog id, type, listId and engine. A null item fails at
        // item!!, which the catch below turns into an onError.
        val item = DownloadQueueSystemService.getByCatalogItem(
            myProduct.product.catalogId,
            myProduct.product.catalogType,
            0L,
            listId,
            myProduct.product.engine)

        EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.DOWNLOADED, item!!))

        launch(Dispatchers.Main) {
            // An empty-message dialog covers the time while the intent is built and started. It is
            // hidden after the fade animation is applied.
            UIUtil.showProgressDialog(context, "", true)

            val intent = ReaderActivity.newIntent(
                context!!,
                myProduct.product,
                listId,
                isPreview,
                null
            )
            context!!.startActivity(intent)
            UIUtil.applyFadeAnimation(context)
            UIUtil.hideProgressDialog()

            listener?.onSuccess()
        }
    } catch (e: Exception) {
        Logger.e("[ReaderSystemService : processForEnginePDF] Problema ao baixar arquivo: " + e.message)
        launch(Dispatchers.Main) {
            UIUtil.hideProgressDialog()

            listener?.onError(e.localizedMessage, false, false)
        }
    }
}
