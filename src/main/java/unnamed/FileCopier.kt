/*
 * Copies every byte of a readable channel into a file channel, forces the written content to
 * storage, and closes both channels in a finally block, so they are closed even when the copy
 * throws.
 */
package unnamed

import android.os.Build
import java.io.IOException
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.ReadableByteChannel

object FileCopier {

    @JvmStatic
    @Throws(IOException::class)
    fun copyChannel(input: ReadableByteChannel, output: FileChannel) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // API 23 and lower copy through streams
                val inputStream = Channels.newInputStream(input)
                val outputStream = Channels.newOutputStream(output)
                var read: Int
                val buffer = ByteArray(4096)

                while (inputStream.read(buffer).also { read = it } > 0) {
                    outputStream.write(buffer, 0, read)
                }
            } else {
                // Writes from file position 0, with Long.MAX_VALUE as the upper byte count.
                output.transferFrom(input, 0, Long.MAX_VALUE)
            }
            output.force(false)
        } finally {
            input.close()
            output.close()
        }
    }
}
