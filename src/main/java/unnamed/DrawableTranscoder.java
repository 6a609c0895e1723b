/*
 * Converts a Drawable resource by its runtime type. A BitmapDrawable has its Bitmap wrapped with
 * bitmapPool and passed to bitmapTranscoder, a GifDrawable resource goes to gifTranscoder as it
 * is, and any other Drawable yields null.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableTranscoder implements ResourceTranscoder {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder bitmapTranscoder;
    public final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool, ResourceTranscoder bitmapTranscoder, ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource transcode(Resource toTranscode, TranscodeOptions options) {
        Drawable drawable = (Drawable)toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable)drawable).getBitmap(), this.bitmapPool), options);
        } else {
            // Callers must handle a null result, since a Drawable of neither type produces no
            // resource.
            return drawable instanceof GifDrawable ? this.gifTranscoder.transcode(passthrough(toTranscode), options) : null;
        }
    }

    /**
     * Returns its argument unchanged, so the GIF branch hands the same resource object, not a new
     * one, to gifTranscoder.
     */
    public static Resource passthrough(Resource toReturn) {
        return toReturn;
    }
}
