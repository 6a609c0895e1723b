/*
 * Adapts an OutputStream as a Sink. write drains the source buffer segment by segment from its
 * head, checking the timeout before each chunk and recycling emptied segments to the pool, while
 * flush and close pass straight through.
 */
package unnamed

import java.io.OutputStream

class OutputStreamSink(
  private val out: OutputStream,
  private val timeout: Timeout
) : Sink {
  override fun write(source: Buffer, byteCount: Long) {
    checkOffsetAndCount(source.size, 0, byteCount)
    var remainingByteCount = byteCount
    while (remainingByteCount > 0) {
      timeout.throwIfReached()
      val head = source.head!!
      // Copies at most what the head segment holds, e.g. 100 bytes requested with 30 readable
      // writes 30 this pass.
      val toCopy = minOf(remainingByteCount, (head.limit - head.pos).toLong()).toInt()
      out.write(head.data, head.pos, toCopy)

      head.pos += toCopy
      remainingByteCount -= toCopy
      source.size -= toCopy.toLong()

      if (head.pos == head.limit) {
        source.head = head.pop()
        SegmentPool.recycle(head)
      }
    }
  }

  override fun flush() {
    out.flush()
  }

  override fun close() {
    out.close()
  }

  override fun timeout(): Timeout {
    return timeout
  }

  override fun toString() = "sink($out)"
}
