/*
 * Holds the full set of settings for decoding an image as one immutable value that can be compared
 * and hashed. Each field is fixed at construction. The only way to change a setting is `copy`,
 * which builds a new instance. `equals` and `hashCode` walk the same fifteen fields in the same
 * order. `equals` ignores `colorSpace` on devices older than Android O.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.os.Build

class DecodeOptions(
    val context: Context,
    val config: Bitmap.Config,
    val colorSpace: ColorSpace?,
    val scale: AlexaLinkStatus,
    val precision: Precision,
    val allowInexactSize: Boolean,
    val allowRgb565: Boolean,
    val premultipliedAlpha: Boolean,
    val diskCacheKey: String?,
    val parameters: RequestParameters,
    val extras: Extras,
    val lifecycle: Parameters,
    val memoryCachePolicy: CachePolicy,
    val diskCachePolicy: CachePolicy,
    val networkCachePolicy: CachePolicy,
) {

    /**
     * Each parameter defaults to this instance's current value, so a call such as
     * `copy(allowRgb565 = true)` changes only that one setting. The result is a new object, and
     * the receiver stays unchanged. Every other field passes the same reference into the new
     * instance.
     */
    fun copy(
        context: Context = this.context,
        config: Bitmap.Config = this.config,
        colorSpace: ColorSpace? = this.colorSpace,
        scale: AlexaLinkStatus = this.scale,
        precision: Precision = this.precision,
        allowInexactSize: Boolean = this.allowInexactSize,
        allowRgb565: Boolean = this.allowRgb565,
        premultipliedAlpha: Boolean = this.premultipliedAlpha,
        diskCacheKey: String? = this.diskCacheKey,
        parameters: RequestParameters = this.parameters,
        extras: Extras = this.extras,
        lifecycle: Parameters = this.lifecycle,
        memoryCachePolicy: CachePolicy = this.memoryCachePolicy,
        diskCachePolicy: CachePolicy = this.diskCachePolicy,
        networkCachePolicy: CachePolicy = this.networkCachePolicy,
    ): DecodeOptions = DecodeOptions(
        context,
        config,
        colorSpace,
        scale,
        precision,
        allowInexactSize,
        allowRgb565,
        premultipliedAlpha,
        diskCacheKey,
        parameters,
        extras,
        lifecycle,
        memoryCachePolicy,
        diskCachePolicy,
        networkCachePolicy,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Identical references return early. After that, every field must match. The `colorSpace`
        // check is skipped below API 26 (O), the level where `ColorSpace` first appears. On such
        // devices, two options that differ only in `colorSpace` compare as equal.
        return other is DecodeOptions &&
            context == other.context &&
            config == other.config &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || colorSpace == other.colorSpace) &&
            scale == other.scale &&
            precision == other.precision &&
            allowInexactSize == other.allowInexactSize &&
            allowRgb565 == other.allowRgb565 &&
            premultipliedAlpha == other.premultipliedAlpha &&
            diskCacheKey == other.diskCacheKey &&
            parameters == other.parameters &&
            extras == other.extras &&
            lifecycle == other.lifecycle &&
            memoryCachePolicy == other.memoryCachePolicy &&
            diskCachePolicy == other.diskCachePolicy &&
            networkCachePolicy == other.networkCachePolicy
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold. Each step is `result = 31 * result + fieldHash`, so
        // with a starting hash of 1 and a next field hash of 2 the value becomes 33. A null
        // `colorSpace` or `diskCacheKey` adds 0. Int overflow simply wraps.
        var result = context.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + (colorSpace?.hashCode() ?: 0)
        result = 31 * result + scale.hashCode()
        result = 31 * result + precision.hashCode()
        result = 31 * result + allowInexactSize.hashCode()
        result = 31 * result + allowRgb565.hashCode()
        result = 31 * result + premultipliedAlpha.hashCode()
        result = 31 * result + (diskCacheKey?.hashCode() ?: 0)
        result = 31 * result + parameters.hashCode()
        result = 31 * result + extras.hashCode()
        result = 31 * result + lifecycle.hashCode()
        result = 31 * result + memoryCachePolicy.hashCode()
        result = 31 * result + diskCachePolicy.hashCode()
        result = 31 * result + networkCachePolicy.hashCode()
        return result
    }
}
