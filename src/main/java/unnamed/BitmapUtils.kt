/*
 * Loads a drawable resource by id and wraps its Bitmap as an ImageBitmap; a drawable that is not a
 * BitmapDrawable fails the cast with ClassCastException.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

object BitmapUtils {
    public fun loadImageBitmap(companion: ImageBitmap.Companion, resources: Resources, id: Int): ImageBitmap {
        val bitmap: Bitmap = (resources.getDrawable(id, null) as BitmapDrawable).getBitmap()
        return AndroidImageBitmaps.asImageBitmap(bitmap)
    }
}
