/*
 * Bundles fifteen image-loading settings: dispatchers, precision, scale, bitmap format, hardware
 * and RGB565 flags, placeholder, error and fallback drawables, and memory, disk and network cache
 * modes. The class is immutable, and equals and hashCode give it value semantics over every field.
 * Two options built with the same arguments compare equal, so they can serve as map keys or be
 * checked for changes.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * Holds image loading settings. Fetching, decoding, transformations and transitions default to the
 * IO dispatcher.
 */
class ImageOptions(
    val fetchDispatcher: IoDispatcher = AppDispatchers.io(),

    val decoderDispatcher: IoDispatcher = AppDispatchers.io(),

    val transformationDispatcher: IoDispatcher = AppDispatchers.io(),

    val transitionDispatcher: IoDispatcher = AppDispatchers.io(),

    val precision: PrecisionPolicy.Mode = PrecisionPolicy.Mode.DEFAULT,

    val scale: ScaleMode = ScaleMode.AUTOMATIC,

    val bitmapConfig: Bitmap.Config = CacheSizing.defaultBitmapConfig(),

    val allowHardware: Boolean = true,

    val allowRgb565: Boolean = false,

    val placeholder: Drawable? = null,

    val error: Drawable? = null,

    val fallback: Drawable? = null,

    val memoryCachePolicy: CacheMode = CacheMode.ENABLED,

    val diskCachePolicy: CacheMode = CacheMode.ENABLED,

    val networkCachePolicy: CacheMode = CacheMode.ENABLED,
    ) {

    /**
     * Every one of the fifteen properties must match. The drawables are compared with ==, so their
     * equality is whatever Drawable defines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ImageOptions &&
            fetchDispatcher == other.fetchDispatcher &&
            decoderDispatcher == other.decoderDispatcher &&
            transformationDispatcher == other.transformationDispatcher &&
            transitionDispatcher == other.transitionDispatcher &&
            precision == other.precision &&
            scale == other.scale &&
            bitmapConfig == other.bitmapConfig &&
            allowHardware == other.allowHardware &&
            allowRgb565 == other.allowRgb565 &&
            placeholder == other.placeholder &&
            error == other.error &&
            fallback == other.fallback &&
            memoryCachePolicy == other.memoryCachePolicy &&
            diskCachePolicy == other.diskCachePolicy &&
            networkCachePolicy == other.networkCachePolicy
    }

    /**
     * Folds the same fields, in the same order as equals, with multiplier 31. A null drawable
     * contributes 0, so two instances with no placeholder still hash alike.
     */
    override fun hashCode(): Int {
        var result = fetchDispatcher.hashCode()
        result = 31 * result + decoderDispatcher.hashCode()
        result = 31 * result + transformationDispatcher.hashCode()
        result = 31 * result + transitionDispatcher.hashCode()
        result = 31 * result + precision.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + bitmapConfig.hashCode()
        result = 31 * result + allowHardware.hashCode()
        result = 31 * result + allowRgb565.hashCode()
        result = 31 * result + (placeholder?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (fallback?.hashCode() ?: 0)
        result = 31 * result + memoryCachePolicy.hashCode()
        result = 31 * result + diskCachePolicy.hashCode()
        result = 31 * result + networkCachePolicy.hashCode()
        return result
    }
}
