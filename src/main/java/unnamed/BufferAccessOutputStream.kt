package unnamed

import java.io.ByteArrayOutputStream

/**
 * ByteArrayOutputStream that exposes its underlying buffer without copying it.
 */
class BufferAccessOutputStream(initialCapacity: Int) : ByteArrayOutputStream(initialCapacity) {

    fun getBuffer(): ByteArray {
        // This is the live internal array. Only the first size() bytes are valid, and a write that
        // grows the stream replaces it.
        return this.buf
    }
}
