/*
 * Turns an optional bitmap into a Compose painter, optionally rescaled, and builds a crossfading
 * Coil image request for a URL. It also maps each ContentMode value to a Coil Scale and to a
 * ContentScales value.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import coil.request.ImageRequest
import coil.size.Scale
import coil.size.Size

/**
 * Returns null when bitmap is null. With a size, width() and height() are converted by toInt() and
 * the bitmap is scaled without filtering. Without a size, the drawable's bitmap is used as is.
 */
fun Context.bitmapToPainter(bitmap: Bitmap?, size: ImageSize?): BitmapPainter? =
    bitmap?.let {
        val drawable = BitmapDrawable(
            resources,
            it
        )

        val bitmap = size?.run {
            Bitmap.createScaledBitmap(
                drawable.bitmap,
                width().toInt(),
                height().toInt(),
                false
            )
        } ?: drawable.bitmap

        BitmapPainter(bitmap.asImageBitmap())
    }

/**
 * Size.ORIGINAL requests the image at its source dimensions, and the scale comes from contentMode
 * through coilScale.
 */
fun Context.buildImageRequest(
    url: String,
    contentMode: ContentMode
): ImageRequest =
    ImageRequest.Builder(this)
        .data(url)
        .crossfade(true)
        .size(Size.ORIGINAL)
        .scale(contentMode.coilScale)
        .build()


/**
 * Neither when has an else branch, so a new ContentMode value will not compile until both mappings
 * handle it.
 */
val ContentMode.coilScale: Scale
    get() = when (this) {
        ContentMode.FILL -> Scale.FILL
        ContentMode.FIT -> Scale.FIT
    }

val ContentMode.contentScale: ContentScales
    get() = when (this) {
        ContentMode.FILL -> ContentScales.fill()
        ContentMode.FIT -> ContentScales.fit()
    }
