/*
 * Reads a ByteBuffer as an InputStream, moving the buffer's own position as bytes are read, so the
 * stream shares that position with any other user of the buffer.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream
{
    public final ByteBuffer buffer;
    
    public ByteBufferInputStream(final ByteBuffer buffer) {
        this.buffer = buffer;
    }
    
    @Override
    public int available() {
        return this.buffer.remaining();
    }
    
    @Override
    public int read() {
        if (this.buffer.hasRemaining()) {
            // Masking maps a signed byte such as -1 to 255, keeping data values apart from the -1
            // end marker.
            return this.buffer.get() & 0xFF;
        }
        return -1;
    }
    
    @Override
    public int read(final byte[] array, final int offset, int n) {
        if (!this.buffer.hasRemaining()) {
            return -1;
        }
        // Short read: with 3 bytes left and n = 10, only 3 are copied and 3 is returned.
        n = Math.min(n, this.buffer.remaining());
        this.buffer.get(array, offset, n);
        return n;
    }
}
