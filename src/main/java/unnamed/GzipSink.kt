/*
 * Compresses everything written to it into gzip format on top of another sink. The constructor
 * wraps the target in a buffered sink and writes the header at once. Each write first feeds the
 * bytes to the CRC, then hands them to the raw deflater. The CRC must read them first because the
 * deflater sink consumes them from the source buffer. Close finishes the deflate stream, appends
 * the footer, then releases the deflater and the target.
 */
package unnamed

import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlin.math.min

class GzipSink public constructor(sink: Sink) : Sink {
    private var closed: Boolean = false
    private val sink: RealBufferedSink

    private val deflater: Deflater

    private val deflaterSink: DeflaterSink

    private val crc: CRC32 = CRC32()

    init {
        this.sink = RealBufferedSink(sink = sink)
        // The true flag selects raw deflate with no zlib wrapper, since gzip supplies its own
        // header and footer.
        this.deflater = Deflater(CompressionLevels.defaultLevel(), true)
        this.deflaterSink = DeflaterSink(this.sink, this.deflater)

        // Gzip header: magic, deflate method, no flags, no mtime, no extra flags, unknown OS
        val buffer = this.sink.bufferField

        buffer.writeShort(s = 0x1f8b)
        buffer.writeByte(b = 8)
        buffer.writeByte(b = 0)
        buffer.writeInt(i = 0)
        buffer.writeByte(b = 0)
        buffer.writeByte(b = 0)
    }

    /**
     * Reads the first byteCount bytes across the segment chain without consuming them. For
     * example, 10 bytes over segments holding 6 and 8 update the CRC with 6 bytes, then 4.
     */
    private fun updateCrc(buffer: Buffer, byteCount: Long) {
        var byteCount: Long = byteCount
        var s1: Segment = buffer.head!!

        while (byteCount > 0) {
            val min: Int = min(
                a = byteCount,
                b = s1.limit.minus(other = s1.pos).toLong()
            ).toInt()
            crc.update(s1.data, s1.pos, min)
            byteCount -= min.toLong()
            s1 = s1.next!!
        }
    }

    override fun close() {
        // A second close does nothing.
        if (closed) return

        // Emit deflated data to the underlying sink.
        var thrown: Throwable? = null
        // Each cleanup step still runs if an earlier one fails; the first exception is rethrown
        // only after closed is set.
        try {
            deflaterSink.finishDeflate()
            writeFooter()
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            deflater.end()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        closed = true

        if (thrown != null) throw thrown
    }

    private fun writeFooter() {
        // The footer is the CRC followed by the input length, both little-endian; the length is
        // cut to 32 bits, as gzip stores it modulo 2^32.
        sink.writeIntLe(i = crc.value.toInt())
        sink.writeIntLe(i = deflater.bytesRead.toInt())
    }

    override fun flush() {
        deflaterSink.flush()
    }

    override fun write(source: Buffer, byteCount: Long) {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        if (byteCount == 0L) return
        updateCrc(buffer = source, byteCount = byteCount)
        deflaterSink.write(source = source, byteCount = byteCount)
    }

    override fun timeout() = sink.timeout()
}
