/*
 * Wraps another okio Sink so that an IOException from write, flush or close is passed to
 * onException instead of thrown; after the first failure every later call returns early, so the
 * callback runs at most once.
 */
package unnamed

import unnamed.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

open class ExceptionHandlingSink(
    delegate: Sink,
    private val onException: (IOException) -> Unit
) : ForwardingSink(delegate) {
    private var hasFailed = false

    override fun close() {
        if (hasFailed) return
        try {
            super.close()
        } catch (e: IOException) {
            hasFailed = true
            onException(e)
        }
    }

    override fun flush() {
        if (hasFailed) return
        try {
            super.flush()
        } catch (e: IOException) {
            hasFailed = true
            onException(e)
        }
    }

    override fun write(source: Buffer, byteCount: Long) {
        if (hasFailed) {
            // Consumes the bytes anyway so the caller's buffer shrinks as if they were written,
            // e.g. writing 10 bytes after a failure still removes those 10 from source.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            hasFailed = true
            onException(e)
        }
    }
}
