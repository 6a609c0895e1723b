/*
 * Represents a clip region as one of three outlines (a general path, a rectangle or a rounded
 * shape), each reporting its bounding rectangle through bounds. Rect and Rounded compare and hash
 * by their wrapped value, so two instances built from equal values are interchangeable. Path keeps
 * the default identity equality.
 */
package unnamed

sealed class ClipOutline {
    abstract val bounds: fmd

    class Path(val path: aec) : ClipOutline() {
        override val bounds: fmd get() = path.bounds
    }

    class Rect(val rect: fmd) : ClipOutline() {
        override val bounds: fmd get() = rect

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Rect) return false

            if (rect != other.rect) return false

            return true
        }

        override fun hashCode(): Int = rect.hashCode()
    }

    class Rounded(val shape: g7e) : ClipOutline() {
        // Only shapes that are not simple need an explicit path.
        val path = if (RoundRectFactory.isSimple(shape)) {
            null
        } else {
            // The path is built once at construction and stays null for simple shapes. Bounds,
            // equality and hashing still read shape, not this path.
            PathFactory.create().also {
                PathUtils.addRoundRect(it, shape)
            }
        }

        override val bounds get() = RoundRectFactory.boundingRect(shape)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Rounded) return false

            if (shape != other.shape) return false

            return true
        }

        override fun hashCode(): Int = shape.hashCode()
    }
}
