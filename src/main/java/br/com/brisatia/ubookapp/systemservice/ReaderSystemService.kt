/*
 * Opens an ebook for reading through a chain of states. Each call to read checks access, runs one
 * step and calls read again with the next state, in the order INITIAL, ADD_PAUSE, ADD_BOOKMARKS,
 * ADD_TO_FAVORITES, DOWNLOAD. Steps that touch the network or storage run on Dispatchers.IO and
 * switch back to Main before calling read, so every state after INITIAL starts on the main thread.
 * DOWNLOAD logs analytics and hands the stored MyProduct to processForEngineEpub or
 * processForEnginePDF, which open the reader when the file is on disk or start a download
 * otherwise. Errors reported through the listener's onError, always from Main, end the chain.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite.string
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Download
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.RemotePause
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.EventHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.EventSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The only shared state it uses is Application.instance.readerData. The scope's context is
 * Dispatchers.Main with no Job, so the coroutines it launches have no parent that could cancel
 * them.
 */
object ReaderSystemService : CoroutineScope {

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main


    /**
     * Every state re-runs the access check before doing its step, so a product that loses access
     * partway through stops at the next state. previewMode bypasses the check entirely. The same
     * twelve arguments pass unchanged from state to state; only state differs.
     */
    @JvmStatic
    fun read(
            state: ReaderSystemServiceStateEnum,
            context: Context,
            product: Product,
            listId: Long,
            previewMode: Boolean,
            bookmark: LocalBookmark?,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForSubscription: ReferenceAction?,
            refScreenForSubscription: ReferenceScreen?,
            listener: ReaderSystemServiceProcessListener?) {

        // This runs at every state, not only the first. Only processForEngineEpub assigns drmKey
        // again, from the download record, just before the reader opens.
        Application.instance.readerData.drmKey = ""

        val access = CustomerSystemService.canAccessProduct(product)

        if (!access.canAccess && !previewMode) {

            // Reasons are matched as exact strings. Any reason value not listed here falls through
            // to the generic request error.
            if (access.reason == "not-logged") {

                launch(Dispatchers.Main) {

                    listener?.onError(string.get(R.string.error_access_denied_not_logged), false, false)
                }

            } else if (access.reason == "product-engine-not-allowed") {

                launch(Dispatchers.Main) {

                    listener?.onError(string.get(R.string.error_access_denied_engine_not_allowed), false, false)
                }

            } else if (access.reason == "unauthorized") {

                launch(Dispatchers.Main) {

                    // For an unauthorized customer the message is chosen in this order:
                    // licence-only app, then plan change (the only case that passes true, true),
                    // then app subscription (wording picked by EnvironmentHelper.isBrisatia), then
                    // kids mode. Otherwise onError gets a null message with true, false.
                    if (EnvironmentUtil.isLicenceOnlyApp()) {

                        listener?.onError(string.get(R.string.error_customer_dont_have_product_license), false, false)

                    } else {

                        if (ApplicationCore.shared().customer.hasPlanChange) {

                            listener?.onError(string.get(R.string.error_user_cannot_access_product_read), true, true)

                        } else if (CustomerHelper.hasAppSubscription()) {

                            if (EnvironmentHelper.isBrisatia()) {

                                listener?.onError(string.get(R.string.error_customer_dont_have_product_library), false, false)

                            } else {

                                listener?.onError(string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                            }

                        } else {

                            if (ApplicationDataHelper.isKidsMode()) {

                                listener?.onError(string.get(R.string.error_user_cannot_access_product_read), false, false)

                            } else {

                                listener?.onError(null, true, false)
                            }
                        }
                    }
                }

            } else {

                launch(Dispatchers.Main) {

                    listener?.onError(string.get(R.string.error_generic_request), false, false)
                }
            }

        } else {

            // Cada estado executa sua etapa e segue para o próximo
            if (state == ReaderSystemServiceStateEnum.INITIAL) {

                // In preview mode, an EPUB or PDF whose preview field equals the empty string
                // leads to the subscription screen or an alert. The chain then stops, with no
                // onError call and no progress dialog.
                if (product.engine == "ebook-epub" && product.epubPreview == "" && previewMode) {

                    if (EnvironmentUtil.showSubscriptionPopup()) {

                        AppUtil.goToSubscription(context, product, null, refActionForSubscription, refScreenForSubscription)

                    } else {

                        UIUtil.showSingleChoiceAlert(context, string.get(R.string.dialog_dont_have_access_to_content), string.get(R.string.dialog_title), string.get(R.string.dialog_ok_button))
                    }

                } else if (product.engine == "ebook-pdf" && product.pdfPreview == "" && previewMode) {

                    if (EnvironmentUtil.showSubscriptionPopup()) {

                        AppUtil.goToSubscription(context, product, null, refActionForSubscription, refScreenForSubscription)

                    } else {

                        UIUtil.showSingleChoiceAlert(context, string.get(R.string.dialog_dont_have_access_to_content), string.get(R.string.dialog_title), string.get(R.string.dialog_ok_button))
                    }

                } else {

                    // This shows the progress dialog, calls PlayerUtil.terminate and records the
                    // product as the last one with listId 0. The real listId is applied later,
                    // inside processForEnginePDF or processForEngineEpub.
                    launch(Dispatchers.Main) {

                        UIUtil.showProgressDialog(context)

                        PlayerUtil.terminate()

                        AppUtil.setAndNotifyLastProduct(product.catalogId, product.catalogType, 0, product.coverImage, 0, 0)
                    }

                    // This is launched separately, so ADD_PAUSE starts only after a 2000 ms
                    // suspension and is entered from this Main coroutine.
                    launch(Dispatchers.Main) {

                        delay(2000)

                        read(ReaderSystemServiceStateEnum.ADD_PAUSE, context, product, listId, previewMode, bookmark, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                    }
                }

            } else if (state == ReaderSystemServiceStateEnum.ADD_PAUSE) {

                // Reconciles the reading position between the server and the device before the
                // book opens. Without network the step is skipped, but the chain still continues.
                launch(Dispatchers.IO) {

                    if (Utils.isNetworkAvailable) {

                        val data = PauseSystemService.load(product.catalogId, CustomerHelper.getToken())

                        // This returns the first pause not yet uploaded, which may belong to
                        // another book. That is why both local branches also require its catalogId
                        // to match the product.
                        val localPause = PauseRepository.findFirstNotUploaded()

                        // When both pauses are valid, the newer one wins. For example, a local
                        // pausedAt one minute after the remote one is uploaded via
                        // PauseSystemService.save, while an equal or older local time makes the
                        // remote one win. The remote pause's catalogId is only required to be
                        // positive, never compared with the product.
                        if (isValidRemotePause(data.remotePause) && isValidLocalPause(localPause) && localPause.catalogId == product.catalogId) {

                            if (localPause.pausedAt.after(data.remotePause.pausedAt)) {

                                PauseSystemService.save(localPause)

                                Logger.i("[ReaderSystemService : read] Pause local utilizado")

                            } else {

                                // The remote position is stored as a new local pause. Only
                                // data.remotePause.data is copied; the other fields are filled
                                // with fixed values and the current time.
                                PauseRepository.add(LocalPause(0, 0, product.catalogId, product.catalogType, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false, "ebook", 0, "not-set", data.remotePause.data, DateTime.getCurrentDateTime()))

                                Logger.i("[ReaderSystemService : read] Pause remoto utilizado")
                            }

                        } else if (isValidRemotePause(data.remotePause)) {

                            PauseRepository.add(LocalPause(0, 0, product.catalogId, product.catalogType, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false, "ebook", 0, "not-set", data.remotePause.data, DateTime.getCurrentDateTime()))

                            Logger.i("[ReaderSystemService : read] Pause remoto utilizado")

                        } else if (isValidLocalPause(localPause) && localPause.catalogId == product.catalogId) {

                            PauseSystemService.save(localPause)

                            Logger.i("[ReaderSystemService : read] Pause local utilizado")

                        } else {

                            Logger.i("[ReaderSystemService : read] Sem pause valido para ser utilizado")
                        }

                    } else {

                        Logger.i("[ReaderSystemService : read] Sem acesso a internet")
                    }

                    // Reached on every path of the checks above, including offline, so the pause
                    // outcome never blocks the next state.
                    withContext(Dispatchers.Main) {

                        read(ReaderSystemServiceStateEnum.ADD_BOOKMARKS, context, product, listId, previewMode, bookmark, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                    }
                }

            } else if (state == ReaderSystemServiceStateEnum.ADD_BOOKMARKS) {

                launch(Dispatchers.IO) {

                    // The return value of updateAll is not used, so the chain continues to
                    // ADD_TO_FAVORITES whatever it does.
                    BookmarkSystemService.updateAll(product.catalogId, product.catalogType, CustomerHelper.getToken())

                    withContext(Dispatchers.Main) {

                        read(ReaderSystemServiceStateEnum.ADD_TO_FAVORITES, context, product, listId, previewMode, bookmark, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                    }
                }

            } else if (state == ReaderSystemServiceStateEnum.ADD_TO_FAVORITES) {

                launch(Dispatchers.IO) {

                    // When add reports the product as not added, it may already be in list listId,
                    // which is checked next.
                    val myProductSystemServiceResponse = MyProductSystemService.add(product.catalogId, 0,
                            listId, false)

                    if (!myProductSystemServiceResponse.added) {

                        val existingCatalog = MyProductRepository.findWithProductByCatalogIdAndListId(product.catalogId, listId)

                        // An id above 0 means a stored record exists for this catalogId and
                        // listId, so reading proceeds as if the add had succeeded. Otherwise the
                        // chain ends with the generic error.
                        if (existingCatalog.id > 0) {

                            launch(Dispatchers.Main) {

                                read(ReaderSystemServiceStateEnum.DOWNLOAD, context, product, listId, previewMode, bookmark, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                            }

                        } else {

                            launch(Dispatchers.Main) {

                                listener?.onError(string.get(R.string.error_generic_request), false, false)
                            }
                        }

                    } else {

                        withContext(Dispatchers.Main) {

                            read(ReaderSystemServiceStateEnum.DOWNLOAD, context, product, listId, previewMode, bookmark, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                        }
                    }
                }

            } else if (state == ReaderSystemServiceStateEnum.DOWNLOAD) {

                // This runs on Main. ADD_TO_FAVORITES reaches this state only when a record was
                // added or found. That record supplies both the analytics reference and the
                // MyProduct given to the engine handler.
                val myProductDownloadSystemServiceResponse = MyProductRepository.findWithProductByCatalogIdAndListId(product.catalogId, listId)

                // Preview and full reading are logged as different analytics events, built from
                // the same ReferenceProduct fields of the stored product.
                if (previewMode) {

                    AppEvents.onProductPreview(ReferenceProduct(myProductDownloadSystemServiceResponse.product.catalogId, myProductDownloadSystemServiceResponse.product.catalogType,
                            myProductDownloadSystemServiceResponse.product.title, myProductDownloadSystemServiceResponse.product.analyticsCategoryName,
                            myProductDownloadSystemServiceResponse.product.analyticsSubcategoryName, myProductDownloadSystemServiceResponse.product.catalogPlus), refAction, refScreen, refSearch)

                } else {

                    AppEvents.onProductReproduce(ReferenceProduct(myProductDownloadSystemServiceResponse.product.catalogId, myProductDownloadSystemServiceResponse.product.catalogType,
                            myProductDownloadSystemServiceResponse.product.title, myProductDownloadSystemServiceResponse.product.analyticsCategoryName,
                            myProductDownloadSystemServiceResponse.product.analyticsSubcategoryName, myProductDownloadSystemServiceResponse.product.catalogPlus), refAction, refScreen, refSearch)
                }

                // Only the engines "ebook-epub" and "ebook-pdf" are dispatched. For any other
                // engine neither handler runs and no onError is sent.
                if (previewMode) {

                    if (product.engine == "ebook-epub")
                        processForEngineEpub(context, myProductDownloadSystemServiceResponse, listId, listener, true, null, refAction, refScreen, refSearch)
                    else if (product.engine == "ebook-pdf")
                        processForEnginePDF(context, myProductDownloadSystemServiceResponse, listId, listener, true, null, refAction, refScreen, refSearch)

                } else {

                    // The audience event carries the token, the catalog id and the current time in
                    // seconds. It is inserted locally first and then given the returned insert id,
                    // so the event processed on IO matches the stored row.
                    val eventParams = HashMap<String, String>()

                    eventParams["token"] = CustomerHelper.getToken()
                    eventParams["catalog-id"] = product.catalogId.toString()
                    eventParams["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

                    var event = EventHelper.createWithData("audience", eventParams)

                    val insertId = EventRepository.insert(event)

                    event = EventHelper.changeId(event, insertId)

                    // Processing is not awaited; the reader opens right after this launch.
                    launch(Dispatchers.IO) {

                        EventSystemService.process(event)
                    }

                    if (product.engine == "ebook-epub")
                        processForEngineEpub(context, myProductDownloadSystemServiceResponse, listId, listener, false, bookmark, refAction, refScreen, refSearch)
                    else if (product.engine == "ebook-pdf")
                        processForEnginePDF(context, myProductDownloadSystemServiceResponse, listId, listener, false, bookmark, refAction, refScreen, refSearch)
                }
            }
        }
    }

    /**
     * Branches on the stored Download record for the catalogId. Downloaded with the file present
     * opens the PDF reader at position 0. Downloaded but with the file missing reports
     * error_media_wait_for_download. Not downloaded starts a download on IO. The file path depends
     * on isPreview, so the preview and full copies are checked separately.
     */
    private fun processForEnginePDF(
            context: Context,
            myProduct: MyProduct,
            listId: Long,
            listener: ReaderSystemServiceProcessListener?,
            isPreview: Boolean,
            bookmark: LocalBookmark?,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?) {


        val download = DownloadRepository.findByCatalogId(myProduct.catalogId)

        if (download.downloaded) {

            if (FileHelper.isFile(EnvironmentHelper.getPdfDownloadFilePath(myProduct.product.catalogId, isPreview))) {

                launch(Dispatchers.Main) {

                    // The bookmark is forwarded only for full reading; preview always opens
                    // without one.
                    if (isPreview)
                        showPdfReader(context, myProduct, 0, isPreview, null)
                    else
                        showPdfReader(context, myProduct, 0, isPreview, bookmark)

                    // Unlike the INITIAL state, this records the last product with the real
                    // listId.
                    AppUtil.setAndNotifyLastProduct(myProduct.catalogId, myProduct.product.catalogType, listId, myProduct.product.coverImage, 0, 0)
                }

            } else {

                launch(Dispatchers.Main) {

                    listener?.onError(string.get(R.string.error_media_wait_for_download), false, false)
                }
            }

        } else {

            // Runs on IO because it writes the repository before downloading. The record is passed
            // inside a Ref.ObjectRef, a mutable holder, rather than directly.
            launch(Dispatchers.IO) {

                Logger.i("[ReaderSystemService : processForEnginePDF] Iniciando Download")

                /**
                 * Marca download como não baixado
                 */
                DownloadRepository.setDownloadedById(download.id, false)

                // The download, its progress dialog and the opening of the reader run in
                // downloadEnginePdf, which also marks the record downloaded once the file is saved.
                downloadEnginePdf(isPreview, myProduct, Ref.ObjectRef<Download>().apply { element = download }, listId, listener, context)
            }
        }
    }

    /**
     * Makes the same three-way decision as processForEnginePDF, but checks the EPUB path. It also
     * loads the DRM key from the download record before the reader opens.
     */
    private fun processForEngineEpub(
            context: Context,
            myProduct: MyProduct,
            listId: Long,
            listener: ReaderSystemServiceProcessListener?,
            isPreview: Boolean,
            bookmark: LocalBookmark?,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?) {


        val download = DownloadRepository.findByCatalogId(myProduct.catalogId)

        if (download.downloaded) {

            if (FileHelper.isFile(EnvironmentHelper.getEpubDownloadFilePath(myProduct.product.catalogId, isPreview))) {

                // drmKey is set only when the record's data has a "drm-key" entry. Otherwise it
                // keeps the value read assigned at the start of this state. It is set before the
                // Main launch below, so it is already in place when openReaderActivity runs.
                if(download.data.containsKey("drm-key")) {
                    Application.instance.readerData.drmKey = download.data["drm-key"].toString()
                }

                launch(Dispatchers.Main) {

                    if (isPreview)
                        openReaderActivity(context, myProduct, 0, isPreview, null)
                    else
                        openReaderActivity(context, myProduct, 0, isPreview, bookmark)

                    AppUtil.setAndNotifyLastProduct(myProduct.catalogId, myProduct.product.catalogType, listId, myProduct.product.coverImage, 0, 0)
                }

            } else {

                launch(Dispatchers.Main) {

                    listener?.onError(string.get(R.string.error_media_wait_for_download), false, false)
                }
            }

        } else {

            launch(Dispatchers.IO) {

                Logger.i("[ReaderSystemService : processForEngineEpub] Iniciando Download")

                /**
                 * Marca download como não baixado
                 */
                DownloadRepository.setDownloadedById(download.id, false)

                // Same as the PDF path: processForEngineEpub downloads, marks and opens the book.
                processForEngineEpub(isPreview, myProduct, Ref.ObjectRef<Download>().apply { element = download }, listId, listener, context)
            }
        }
    }

    /**
     * A remote pause counts only if it is present, its catalogId is above 0 and its time is at
     * least 0. For example, time 0 passes and time -1 fails.
     */
    private fun isValidRemotePause(pause: RemotePause?): Boolean {

        return pause != null && pause.catalogId > 0 && pause.time >= 0
    }

    /**
     * A local pause is judged by an id above 0 instead of catalogId, with the same time rule. The
     * catalogId match with the product is checked by the caller.
     */
    private fun isValidLocalPause(pause: LocalPause?): Boolean {

        return pause != null && pause.id > 0 && pause.time >= 0
    }
}
