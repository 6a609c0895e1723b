/*
 * Crops Compose bitmaps and downloads images into ImageBitmap form. cropBitmap converts to an
 * Android Bitmap, cuts out a region and returns a mutable ARGB_8888 copy. loadBitmap decodes an
 * HTTP response stream and turns any exception into null.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max

object BitmapUtils2 {
    data class CropDimensions(val x: Int, val y: Int, val width: Int, val height: Int)

    // Crop a bitmap based on the provided dimensions
    fun cropBitmap(imageBitmap: ImageBitmap, cropDimensions: CropDimensions): ImageBitmap {
        val originalBitmap: Bitmap = imageBitmap.asAndroidBitmap()

        // Ensure the dimensions are valid
        val x = cropDimensions.x
        val y = cropDimensions.y
        /**
         * Zero or negative sizes become 1, so width 0 becomes 1; x and y are passed as given, so
         * createBitmap throws if the region falls outside the source.
         */
        val width = max(1, cropDimensions.width)
        val height = max(1, cropDimensions.height)

        val croppedBitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height)
        /**
         * The copy gives a mutable ARGB_8888 result apart from the bitmap returned by
         * createBitmap.
         */
        return croppedBitmap.copy(Bitmap.Config.ARGB_8888, true).asImageBitmap()
    }

    // Load bitmap from a URL
    fun loadBitmap(imageUrl: String): ImageBitmap? {
        return try {
            val url = URL(imageUrl)
            // The cast assumes an http or https URL; any other scheme throws here, and the catch
            // below returns null.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val inputStream: InputStream = connection.inputStream
                inputStream.use { BitmapFactory.decodeStream(it).asImageBitmap() }
            } finally {
                // Runs in finally, so the connection is released even when decoding throws.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // A bad URL, network error or cast failure all end up here.
            null
        }
    }
}
