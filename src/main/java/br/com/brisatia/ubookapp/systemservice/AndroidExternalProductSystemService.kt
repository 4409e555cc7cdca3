/*
 * Removes downloaded audiobook content by building delete requests and submitting them to the
 * download engine held in the application's player data. One override removes everything for a
 * content id and the other removes a single part and chapter. A null content id makes either
 * method do nothing, and a missing engine at either level means the request is not submitted.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.util.Logger
import com.brisatia.systemservice.ExternalProductSystemService
import io.audioengine.mobile.DownloadRequest

class AndroidExternalProductSystemService : ExternalProductSystemService() {

    override fun removeSingleFindawayProduct(contentId: String?) {
        Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProduct]")

        if (contentId != null) {
            // removeAll
            val action = DownloadRequest.Action.DELETE_ALL
            val type = DownloadRequest.Type.TO_END_WRAP

            // Part and chapter are both 0 here because the DELETE_ALL action with TO_END_WRAP
            // targets the whole content rather than one chapter.
            val downloadRequest = DownloadRequest(
                contentId,
                0,
                0,
                "",
                action,
                type,
                false
            )

            val audioEngineFindaway =
                Application.getInstance().playerData.audioEngineFindaway
            // The safe calls mean that when the engine or its download engine is null, the request
            // is dropped without error and the "Removed" log line below is still written.
            audioEngineFindaway?.downloadEngine?.submit(downloadRequest)

            Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProduct] Removed")
        }
    }

    override fun removeSingleFindawayProductChapter(
        contentId: String?,
        chapterNumber: Long,
        partNumber: Long
    ) {
        Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProductChapter]")

        if (contentId != null) {
            // remove just this chapter
            val action = DownloadRequest.Action.DELETE
            val type = DownloadRequest.Type.SINGLE

            // The part number comes before the chapter number in this constructor, the reverse of
            // the method's parameter order, and both Longs are narrowed with toInt, so values
            // outside the Int range wrap.
            val downloadRequest = DownloadRequest(
                contentId,
                partNumber.toInt(),
                chapterNumber.toInt(),
                "",
                action,
                type,
                false
            )

            val audioEngineFindaway =
                Application.getInstance().playerData.audioEngineFindaway
            audioEngineFindaway?.downloadEngine?.submit(downloadRequest)

            Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProductChapter] Removed")
        }
    }

}
