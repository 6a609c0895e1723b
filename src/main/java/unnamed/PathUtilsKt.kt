/*
 * Clips drawing surfaces to outline shapes and makes faded copies of bitmaps. drawPath forwards to
 * drawClippedPath, which clips rectangles straight to the bounds. Any other shape is copied into a
 * path taken from a lazily created shared pool, offset, clipped to, and then handed back to the
 * pool. bitmapWithAlpha redraws a bitmap through a paint whose alpha is scaled from the 0..1 range
 * to 0..255.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.roundToInt

internal val pathCacheLazy: Lazy<ObjectPool> =
    lazy(PathCacheFactory)

/**
 * The caller's clipOp is always passed through, so the intersect default on drawClippedPath does
 * not apply here.
 */
fun DrawingSurface.drawPath(
    shape: OutlineShape,
    bounds: fmd,
    clipOp: Int,
    pathProvider: () -> ShapePath
) = drawClippedPath(shape, bounds, clipOp, pathProvider)

internal fun obtainPathCache(): ObjectPool = pathCacheLazy.value

internal fun bitmapWithAlpha(bitmap: Bitmap, alpha: Float) = bitmap.applyAlpha(alpha)

private fun Bitmap.applyAlpha(alpha: Float): Bitmap {
    val paint = Paint().also {
        // Scales and clamps the alpha, for example 0.5 gives 127.5, which rounds to 128; 1.2 gives
        // 306, which clamps to 255.
        it.alpha = (alpha * 255)
            .roundToInt()
            .coerceIn(0, 255)
    }
    return Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888).also { bitmap ->
        Canvas(bitmap).drawBitmap(this, 0F, 0F, paint)
    }
}

private fun DrawingSurface.drawClippedPath(
    shape: OutlineShape,
    bounds: fmd,
    clipOp: Int = ClipMode.Companion.intersect(),
    pathProvider: () -> ShapePath
) {
    // Rectangles are clipped directly; other shapes are clipped to a pooled copy of their path moved to the bounds' origin
    if (shape == BasicShapes.rectangle()) {
        clipRect(bounds, clipOp)
    } else {
        obtainPathCache().let { cache ->
            val androidPath = cache.obtainPathObject()
            // The finally block returns the pooled path even when either type check throws, so a
            // failed clip does not leak a pool entry.
            try {
                if (androidPath !is AndroidShapePath) {
                    throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                }

                val destinationPath = androidPath.nativePath()
                // The provider is called only for non-rectangular shapes, and it is called once
                // per clip.
                val sourcePath = pathProvider()
                if (sourcePath !is AndroidShapePath) {
                    throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                }

                // set replaces the pooled path's contents with a copy of the source path, so the
                // offset on the next line moves only the pooled copy.
                destinationPath.set(sourcePath.nativePath())
                destinationPath.offset(bounds.n(), bounds.q())
                clipPath(androidPath, clipOp)
            } finally {
                cache.resetAndStore(androidPath)
            }
        }
    }
}
