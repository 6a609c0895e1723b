/*
 * Converts between a UUID and its 16-byte big-endian form, most significant half first.
 */
package unnamed

import java.nio.ByteBuffer
import java.util.UUID

/**
 * Needs at least 16 bytes; fewer throws BufferUnderflowException, and any bytes beyond 16 are
 * ignored.
 */
fun bytesToUuid(bytes: ByteArray): UUID {
    val buffer = ByteBuffer.wrap(bytes)
    val mostSigBits = buffer.getLong()
    val leastSigBits = buffer.getLong()
    return UUID(mostSigBits, leastSigBits)
}

fun uuidToBytes(uuid: UUID): ByteArray {
    val byteBuffer = ByteBuffer.wrap(ByteArray(16))
        .putLong(uuid.mostSignificantBits)
        .putLong(uuid.leastSignificantBits)
    return byteBuffer.array()
}
