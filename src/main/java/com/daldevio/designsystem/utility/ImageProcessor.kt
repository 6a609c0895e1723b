/*
 * Builds Compose ImageBitmaps in two stateless ways. One crops an existing bitmap and returns a
 * mutable ARGB_8888 copy. The other downloads an image over HTTP through a Firebase-instrumented
 * connection and decodes it, returning null on any failure.
 */
package com.daldevio.designsystem.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max

object ImageProcessor {
    data class CropDimensions(val x: Int, val y: Int, val width: Int, val height: Int)
    fun createCroppedImage(imageBitmap: ImageBitmap, cropDimensions: CropDimensions): ImageBitmap {

        /**
         * Width and height are raised to at least 1, so a zero size becomes 1. The x+width and
         * y+height limits must still fall inside the source bitmap, or createBitmap throws.
         */
        val bitmap: Bitmap = Bitmap.createBitmap(
            imageBitmap.asAndroidBitmap(),
            cropDimensions.x,
            cropDimensions.y,
            max(1, cropDimensions.width),
            max(1, cropDimensions.height)
        );

        /**
         * Copying gives a mutable ARGB_8888 bitmap whatever the cropped bitmap's config.
         */
        val bGr = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val imageBitmap = bGr.asImageBitmap()

        return imageBitmap

    }

    fun createImageBitmapFromUrl(imageUrl: String): ImageBitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val inputStream = connection.inputStream
                // If decoding fails, decodeStream yields null and asImageBitmap throws, so the
                // outer catch returns null.
                val imageBitmap = inputStream.use { BitmapFactory.decodeStream(it).asImageBitmap() }
                imageBitmap
            } finally {
                // This runs whether decoding succeeds or throws.
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
