/*
 * Builds the list of backgrounds a user can pick when sharing a product as a story, and turns a
 * pick into the files and the Intent that hand the story to Instagram or Facebook. onLoadNewData
 * fills listData with an optional color gradient, then fixed image and video backgrounds, and
 * selectedIndex records which one the UI is on. onSharePressed publishes LOAD_START, then on the
 * IO dispatcher downloads the product cover as the sticker image and copies the chosen background
 * into the "share-to-story" temp folder. It then wraps the files in FileProvider URIs, grants the
 * target app read access and publishes LOAD_SUCCESS with the Intent or LOAD_ERROR with a message.
 * product and socialNetwork are lateinit, so both must be set before loading or sharing.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ColorUtil
import br.com.brisatia.ubookapp.utils.ResourceUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper
import com.brisatia.util.Logger

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

import okhttp3.OkHttpClient
import okhttp3.Request

class ShareStoryForProductViewModel : BaseViewModel() {
    lateinit var product: Product
    var chapter: ProductChapter? = null
    lateinit var socialNetwork: ShareSocialNetwork

    /**
     * Starts at 0; setSelectedIndex stores whatever index it is given and nothing here compares it
     * with the size of listData.
     */
    val selectedIndex: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * Stays null until onLoadNewData runs, so observers can tell a list that is not built yet from
     * one that is.
     */
    val listData: MutableStateFlow<ArrayList<ShareStoryItem>?> by lazy { MutableStateFlow(null) }

    /**
     * Starts as DEFAULT; the share branches replace it with LOAD_SUCCESS carrying the Intent and a
     * tag for the chosen background, or with LOAD_ERROR carrying a localized message.
     */
    val sharingData: MutableStateFlow<ShareStoryForProductSharingData> by lazy {
        MutableStateFlow(ShareStoryForProductSharingData(ViewModelDataStatusEnum.DEFAULT))
    }

    val isLandscape: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }


    /**
     * Builds the list in memory, with no network call, and then marks the load as finished.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        val arr = arrayListOf<ShareStoryItem>()
        // Falls back to black when mostCommonColor is null or empty, so both gradient colors are
        // always non-empty strings.
        val ds = product.mostCommonColor?.ifEmpty { "#000000" } ?: "#000000"
        val de = ColorUtil.darkenColorAsHex(ds, 70.0F).ifEmpty { "#000000" }
        // The gradient entry is added only when darkening actually produced a different hex
        // string; otherwise the list has seven entries (three images, four videos) instead of
        // eight.
        if (ds != de) {
            // colors[0] becomes the top and colors[1] the bottom background color in
            // onSharePressed, so this list must keep exactly this order.
            arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.COLOR, "", "", arrayListOf(ds, de)))
        }
        // The image field is a drawable resource name looked up by name in
        // saveBackgroundImageAsset; for videos it only serves as the tag in sharingData, and the
        // video field names a file under the "share-story" assets folder.
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_1", "", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_2", "", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_3", "", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.VIDEO, "share_story_for_product_video_background_1", "share_story_for_product_video_1.mp4", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.VIDEO, "share_story_for_product_video_background_2", "share_story_for_product_video_2.mp4", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.VIDEO, "share_story_for_product_video_background_3", "share_story_for_product_video_3.mp4", arrayListOf()))
        arr.add(ShareStoryItem(ShareStoryItem.ShareStoryItemType.VIDEO, "share_story_for_product_video_background_4", "share_story_for_product_video_4.mp4", arrayListOf()))
        listData.value = arr

        remoteDataLoadState = LoadStateEnum.LOADED
    }

    /**
     * Always asks for a reload; this costs little because onLoadNewData only builds a local list.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex.value = index
    }

    /**
     * LOAD_START is set on the caller's thread before the coroutine starts, so the UI can show
     * progress at once. Every branch first downloads the cover with saveImageAsset; that file is
     * the sticker passed as "interactive_asset_uri".
     */
    fun onSharePressed(item: ShareStoryItem) {
        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_START)
        launch(Dispatchers.IO) {
            when (item.type) {
                // The gradient case has no background file: the target app gets only the sticker
                // plus the two hex colors, and the Intent has a MIME type but no data URI.
                ShareStoryItem.ShareStoryItemType.COLOR -> {
                    if (saveImageAsset()) {
                        val facebookAppId = Kite.string.get(R.string.facebook_app_id)
                        val imageUri = getProviderFileUri(getImageAssetFile())
                        val intent = Intent(getIntentName()).apply {
                            type = "image/*"
                            // FLAG_GRANT_READ_URI_PERMISSION covers only the Intent's data and
                            // ClipData, not URIs in extras, so the sticker URI also needs the
                            // explicit grantPermission call below.
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            putExtra("source_application", Application.instance.packageName)
                            putExtra("interactive_asset_uri", imageUri)
                            // Needs at least two colors; onLoadNewData supplies exactly the pair
                            // of base and darkened color.
                            putExtra("top_background_color", item.colors[0])
                            putExtra("bottom_background_color", item.colors[1])

                            // Only the Facebook story action gets the app id extra; the Instagram
                            // Intent is sent without it.
                            if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                                putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                            }
                        }
                        grantPermission(imageUri)
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, intent, "gradient")
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
                // Cover and background must both be saved; a failure of either yields the same
                // error message.
                ShareStoryItem.ShareStoryItemType.IMAGE -> {
                    if (saveImageAsset()) {
                        if (saveBackgroundImageAsset(item)) {
                            val facebookAppId = Kite.string.get(R.string.facebook_app_id)
                            val imageUri = getProviderFileUri(getImageAssetFile())
                            val backgroundImageUri = getProviderFileUri(getBackgroundImageAssetFile())
                            val intent = Intent(getIntentName()).apply {
                                // Putting the background in the Intent data lets the read flag
                                // cover it, unlike the sticker in the extras.
                                setDataAndType(backgroundImageUri, "image/*")
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                putExtra("source_application", Application.instance.packageName)
                                putExtra("interactive_asset_uri", imageUri)

                                if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                                    putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                                }
                            }
                            grantPermission(imageUri)
                            grantPermission(backgroundImageUri)
                            // The tag is the drawable name of the chosen background, where the
                            // gradient case uses "gradient".
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, intent, item.image)
                        }
                        else {
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                        }
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
                // Same flow as the image case, but the background is a bundled MP4 copied out of
                // the app's assets.
                ShareStoryItem.ShareStoryItemType.VIDEO -> {
                    if (saveImageAsset()) {
                        if (saveBackgroundVideoAsset(item)) {
                            val facebookAppId = Kite.string.get(R.string.facebook_app_id)
                            val imageUri = getProviderFileUri(getImageAssetFile())
                            val backgroundVideoUri = getProviderFileUri(getBackgroundVideoAssetFile())
                            val intent = Intent(getIntentName()).apply {
                                setDataAndType(backgroundVideoUri, "video/*")
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                putExtra("source_application", Application.instance.packageName)
                                putExtra("interactive_asset_uri", imageUri)
                                if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                                    putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                                }
                            }
                            grantPermission(imageUri)
                            grantPermission(backgroundVideoUri)
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, intent, item.image)
                        }
                        else {
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                        }
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // GENERAL
    ///////////////////////////////////////////////////////////////////////////
    private fun getIntentName(): String {
        // The when lists both enum values with no else, so a new network also needs a branch here
        // and in grantPermission.
        return when (socialNetwork) {
            ShareSocialNetwork.INSTAGRAM -> "com.instagram.share.ADD_TO_STORY"
            ShareSocialNetwork.FACEBOOK -> "com.facebook.stories.ADD_TO_STORY"
        }
    }

    /**
     * Builds the cover URL exactly as getImageAssetFile does, and the two must stay in step
     * because the saved file's extension comes from that URL. dp.value is the plain number, so a
     * size of 300 asks for 300x450, or 300x300 for podcasts.
     */
    private fun saveImageAsset(): Boolean {
        try {
            val isPodcast = ProductHelper.isPodcastType(product)

            val imageSize = Kite.integer.get(R.integer.cover_image_size_final_url_for_share_story_for_product)

            val imageUrl = AppUtil.getImageUrlFromNameAndSize(
                product.catalogId,
                product.catalogType,
                product.coverImage,
                imageSize.dp.value.toInt(),
                if (isPodcast) imageSize.dp.value.toInt() else (imageSize.dp.value * 1.5).toInt()
            )


            val request = Request.Builder().url(imageUrl).build()

            // execute() blocks until the response arrives, which is why onSharePressed runs this
            // on Dispatchers.IO.
            val client = OkHttpClient.Builder().build()
            val response = client.newCall(request).execute()

            // A non-successful HTTP status skips the block and ends in return false without a log
            // line.
            if (response.isSuccessful) {
                FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))
                val imageFile = getImageAssetFile()
                // Clears any file left at this path by an earlier share before the new download is
                // written.
                FileHelper.removeFile(imageFile.absolutePath)
                response.body?.also {
                    val inputStream = it.byteStream()
                    val fileOutputStream = FileOutputStream(imageFile)
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    val dataBuffer = ByteArray(1024 * 4)
                    var bytesRead: Int
                    while (inputStream.read(dataBuffer).also { nread -> bytesRead = nread } != -1) {
                        fileOutputStream.write(dataBuffer, 0, bytesRead)
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()

                    // also returns the non-null body, so the elvis branch runs only when the body
                    // is null; it logs, and the method then returns false.
                    return true
                } ?: Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Image file body is empty")
            }
        }
        catch (ex: Exception) {
            Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Error when download image: ${ex.message}")
        }

        return false
    }

    /**
     * Resolves the drawable by its name at runtime, decodes it and writes it as
     * bg-asset-image.png. Any exception is swallowed and reported only as false.
     */
    private fun saveBackgroundImageAsset(item: ShareStoryItem): Boolean {
        try {
            val identifier = Application.instance.resources.getIdentifier(
                item.image,
                "drawable",
                Application.instance.packageName
            )
            val bitmap = BitmapFactory.decodeResource(Application.instance.resources, identifier)
            FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))
            ResourceUtil.saveBitmapToFile(getBackgroundImageAssetFile(), bitmap, Bitmap.CompressFormat.PNG, 100)

            return true
        }
        catch (ex: Exception) { }

        return false
    }

    /**
     * Copies "share-story/<video>" from the app's assets to video.mp4 in the temp folder. It does
     * not create that folder itself; in onSharePressed it runs only after saveImageAsset has
     * returned true, which happens only after that method created it.
     */
    private fun saveBackgroundVideoAsset(item: ShareStoryItem): Boolean {
        try {
            val sourcePath = FileHelper.join("share-story", item.video)
            val targetPath = getBackgroundVideoAssetFile().absolutePath
            ResourceUtil.copyAssetFile(Application.instance, sourcePath, targetPath)

            return true
        }
        catch (ex: Exception) { }

        return false
    }

    /**
     * Rebuilds the cover URL only to get its extension. The name is "asset-image" followed by
     * whatever FileHelper.getExtension returns for that URL.
     */
    private fun getImageAssetFile(): File {
        val isPodcast = ProductHelper.isPodcastType(product)

        val imageSize = Kite.integer.get(R.integer.cover_image_size_final_url_for_share_story_for_product)

        val imageUrl = AppUtil.getImageUrlFromNameAndSize(
            product.catalogId,
            product.catalogType,
            product.coverImage,
            imageSize.dp.value.toInt(),
            if (isPodcast) imageSize.dp.value.toInt() else (imageSize.dp.value * 1.5).toInt()
        )

        return File(FileHelper.join(EnvironmentHelper.getTempFilePath("share-to-story"), "asset-image${FileHelper.getExtension(imageUrl)}"))
    }

    private fun getBackgroundImageAssetFile(): File {
        return File(EnvironmentHelper.getTempFilePath("share-to-story"), "bg-asset-image.png")
    }

    private fun getBackgroundVideoAssetFile(): File {
        return File(EnvironmentHelper.getTempFilePath("share-to-story"), "video.mp4")
    }

    /**
     * The authority must match a FileProvider declared for this app, and the file must lie under a
     * path that provider exposes, or getUriForFile throws.
     */
    private fun getProviderFileUri(file: File): Uri {
        return FileProvider.getUriForFile(Application.instance, "br.com.brisatia.ubookapp.fileprovider", file)
    }

    /**
     * A null URI is ignored. The grant goes to a fixed package per network, so sharing to Facebook
     * grants read access only to that package and not to Instagram's.
     */
    private fun grantPermission(uri: Uri?) {
        uri?.also {
            when (socialNetwork) {
                ShareSocialNetwork.FACEBOOK -> Application.instance.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                ShareSocialNetwork.INSTAGRAM -> Application.instance.grantUriPermission("com.instagram.android", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

}
