/*
 * Serves byte ranges of a file opened as a ParcelFileDescriptor to the reader through a
 * FileChannel. The size comes from the descriptor's stat size. It also acts as a coroutine scope
 * on the main dispatcher, tied to its own Job.
 */
package br.com.brisatia.ubookapp.telnetro

import android.os.ParcelFileDescriptor

import com.telnetro.core.io.RandomAccessDataSource

import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ParcelFileDescriptorRandomAccessDataSource(
    private val parcelFileDescriptor: ParcelFileDescriptor
) :
    RandomAccessDataSource, CoroutineScope {

    companion object {
        private const val TAG = "ParcelFileDataSource"
    }

    override val size: Long
        get() = parcelFileDescriptor.statSize

    /**
     * Opened once at construction and reused for every chunk read.
     */
    private val fileChannel: FileChannel = FileInputStream(parcelFileDescriptor.fileDescriptor).channel
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    @Throws(IOException::class)
    override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray {
        // The buffer is endOffset minus startOffset bytes long; for example, offsets 100 and 150
        // give a 50-byte buffer read from position 100.
        val byteBuffer: ByteBuffer = ByteBuffer.allocate((endOffset - startOffset).toInt())
        // This positional read leaves the channel's own position unchanged, so chunk reads do not
        // depend on each other.
        fileChannel.read(byteBuffer, startOffset)

        return byteBuffer.array()
    }

}
