package unnamed

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface

object TypefaceVariations {

    // Reuse one Paint per thread.
    private var paintCache = ThreadLocal<Paint>()

    /**
     * Applies the font variation settings of [axisCollection] to this typeface.
     */
    fun Typeface?.applyVariations(axisCollection: UniqueKeyCollection, context: Context): Typeface? {

        // Return early if the Typeface is null
        if (this == null) return null

        // Return early if the collection is empty
        if (axisCollection.items.isEmpty()) return this

        // Retrieve the Paint from the ThreadLocal variable
        val paint = paintCache.get() ?: Paint().also { paintCache.set(it) }

        // Set the Typeface
        paint.typeface = this

        // Build the font variation settings string
        paint.fontVariationSettings = axisCollection.buildVariationSettings(context)

        // The typeface is read back from the Paint because setting the variation settings replaces
        // it there, while the receiver is left unchanged.
        return paint.typeface
    }

    /**
     * Produces quoted tag and value pairs joined by ", ", e.g. "'wght' 700, 'wdth' 85". Each
     * value's text comes from the axis's own format for the current density.
     */
    private fun UniqueKeyCollection.buildVariationSettings(context: Context): String {
        val density2 = DensityProvider.from(context)
        return items.joinToString(transform = { axis ->
            "'" + axis.name + "' " + axis.format(density2)
        })
    }
}
