/*
 * Lets the reader decrypt protected book resources with the app's DRM key. Results go back through
 * the onSuccess and onError callbacks rather than a return value. Each failure is logged with the
 * resource's baseUrl and path.
 */
package br.com.brisatia.ubookapp.telnetro

import br.com.brisatia.ubookapp.app.Application

import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import com.brisatia.util.Logger
import com.brisatia.helper.SecurityHelper

class BrisatiaEncryptionMethod : EncryptionMethod {

    override val name = "http://brisatia.com/2020/algorithmDrm"

    override fun decrypt(
        data: ByteArray,
        resourceMetadata: ResourceMetadata,
        onSuccess: (ByteArray) -> Unit,
        onError: (Exception) -> Unit
    ) {
        Logger.d("[BrisatiaEncryptionMethod : decrypt] Start decrypt: ${resourceMetadata.baseUrl}/${resourceMetadata.path}")

        // The key is read on every call, so a key stored after this object was created is still
        // used.
        val drmKey = Application.instance.readerData.drmKey
        try {
            // With an empty key, nothing is decrypted and onError gets a "DRM key is empty"
            // exception.
            if (drmKey.isNotEmpty()) {
                val decryptedFile =
                    SecurityHelper.decryptEpubData(data, true, drmKey)

                Logger.d("[BrisatiaEncryptionMethod : decrypt] Decrypted file with success: ${resourceMetadata.baseUrl}/${resourceMetadata.path}")

                // An empty decryption result counts as a failure, not a valid empty resource.
                if (decryptedFile.isNotEmpty()) {
                    onSuccess.invoke(decryptedFile)
                } else {
                    Logger.e("[BrisatiaEncryptionMethod : decrypt] Decrypted data is empty for file: ${resourceMetadata.baseUrl}/${resourceMetadata.path}")
                    onError.invoke(Exception("Decrypted data is empty for file: ${resourceMetadata.baseUrl}/${resourceMetadata.path}"))
                }

            } else {
                Logger.e("[BrisatiaEncryptionMethod : decrypt] DRM key is empty")
                onError.invoke(Exception("DRM key is empty"))
            }
        } catch (e: Exception) {
            Logger.e("[BrisatiaEncryptionMethod : decrypt] Fail to decrypt file: ${resourceMetadata.baseUrl}/${resourceMetadata.path}. Message: ${e.message}")
            onError.invoke(e)
        }
    }
}
