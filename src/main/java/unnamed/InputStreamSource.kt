/*
 * Adapts a blocking InputStream to the Source interface: each read checks the timeout, then copies
 * bytes straight into the sink buffer's writable tail segment, at most one segment's free space
 * per call.
 */
package unnamed

import java.io.IOException
import java.io.InputStream

open class InputStreamSource(val input: InputStream, val timeout: Timeout) : Source {
  override fun read(sink: Buffer, byteCount: Long): Long {
    if (byteCount == 0L) return 0L
    require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
    try {
      timeout.throwIfReached()
      val tail = sink.writableSegment(1)
      // Capped at the tail's free room, so a call can return fewer bytes than byteCount, e.g. 100
      // when only 100 bytes remain in the segment.
      val maxToCopy = minOf(byteCount, Segment.SIZE - tail.limit).toInt()
      val bytesRead = input.read(tail.data, tail.limit, maxToCopy)
      if (bytesRead == -1) {
        if (tail.pos == tail.limit) {
          // We allocated a tail segment, but didn't end up needing it. Recycle!
          sink.head = tail.pop()
          SegmentPool.recycle(tail)
        }
        return -1L
      }
      // Limit and size advance together so the buffer's size matches its segments' contents.
      tail.limit += bytesRead
      sink.size += bytesRead
      return bytesRead.toLong()
    } catch (e: AssertionError) {
      if (e.isAndroidGetsocknameError) throw IOException(e)
      throw e
    }
  }

  override fun close() = input.close()

  override fun timeout() = timeout

  override fun toString() = "source($input)"
}
