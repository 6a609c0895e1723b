/*
 * Pairs a drawable with its enabled flag and style as an ImageModel that is compared by value over
 * all three fields.
 */
package unnamed

import android.graphics.drawable.Drawable

class DrawableState(
    val drawable: Drawable,
    val enabled: Boolean,
    val style: DrawableStyle,
) :
    ImageModel() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return (other is DrawableState &&
            this.drawable == other.drawable &&
            this.enabled == other.enabled &&
            this.style == other.style)
    }

    override fun hashCode(): Int {
        var hash = drawable.hashCode()
        // Folds each field in with a 31 multiplier, using the same fields that equals compares.
        hash = hash * 31 + enabled.hashCode()
        hash = hash * 31 + style.hashCode()
        return hash
    }
}
