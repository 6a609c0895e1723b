/*
 * Builds a fresh Glide request that decodes into a Bitmap, using the Context given at
 * construction.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

class BackgroundBitmapRequest(private val context: Context) {
    @Composable
    fun createBitmapRequest(): RequestBuilder<Bitmap> {
        return Glide.with(context).asBitmap()
    }
}
