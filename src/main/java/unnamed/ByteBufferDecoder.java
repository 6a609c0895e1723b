/*
 * Base for image decoders that take a ByteBuffer: createFrame checks the buffer, returns null for
 * end-of-stream input, and otherwise passes the input to the subclass's decodeBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class ByteBufferDecoder implements ImageDecoder2 {
    @Override
    public final androidx.media3.common.m createFrame(ImageSource data) {
        // The null and layout checks run before the end-of-stream test, so even end-of-stream
        // input must carry a valid buffer.
        ByteBuffer buffer = (ByteBuffer) Checks.checkNotNull(data.data);
        // Only array-backed buffers starting at offset 0 are accepted.
        Checks.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0);
        return data.isEndOfStream() ? null : decodeBuffer(data, buffer);
    }

    public abstract androidx.media3.common.m decodeBuffer(ImageSource data, ByteBuffer byteBuffer);
}
