/*
 * Decodes Drawable sources by accepting every input and wrapping it with
 * ResourceFactory.fromDrawable, ignoring the requested width, height and options.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class DrawableResourceDecoder implements SourceDecoder {
    @Override
    public boolean canDecode(Object source, DecodeOptions options) {
        // The cast means a source that is not a Drawable throws ClassCastException here instead of
        // returning false.
        return canDecodeDrawable((Drawable) source, options);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, DecodeOptions options) {
        return decodeDrawable((Drawable) source, width, height, options);
    }
    public DecodedResource decodeDrawable(Drawable source, int width, int height, DecodeOptions options) {
        return ResourceFactory.fromDrawable(source);
    }
    public boolean canDecodeDrawable(Drawable source, DecodeOptions options) {
        return true;
    }
}
