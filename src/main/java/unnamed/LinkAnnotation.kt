/*
 * Models a closed set of link annotations, each carrying an optional listener and style, in two
 * variants keyed by a url or a tag. Both variants compare and hash by content, not identity.
 */
package unnamed

public sealed class LinkAnnotation {

    public abstract val listener: r0a?

    public abstract val style: dwg?

    /**
     * A [LinkAnnotation] identified by its [url].
     */
    public class Url(
        public val url: String,
        override val style: dwg? = null,
        override val listener: r0a? = null
    ) : LinkAnnotation() {
        /**
         * Returns true if this [Url] instance and [other] have the same [url], [listener]
         * and [style].
         */
        public override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Url) return false

            if (url != other.url) return false
            if (listener != other.listener) return false
            if (style != other.style) return false

            return true
        }

        /**
         * Returns a suitable hash code for this [Url] instance.
         */
        public override fun hashCode(): Int {
            // Folds key, style and listener with the multiply-by-31 scheme; a null style or
            // listener adds 0 via Kotlin's nullable hashCode, so equal instances hash alike.
            var result = url.hashCode()
            result = 31 * result + style.hashCode()
            result = 31 * result + listener.hashCode()
            return result
        }

        // Shows only the url, so instances differing just in style or listener print identically.
        override fun toString(): String = "LinkAnnotation.Url(url=$url)"
    }

    /**
     * A [LinkAnnotation] identified by its [tag].
     */
    public class Clickable(
        public val tag: String,
        override val style: dwg? = null,
        override val listener: r0a?
    ) : LinkAnnotation() {
        public override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A Url with the same fields is never equal, as this type check comes first.
            if (other !is Clickable) return false

            if (tag != other.tag) return false
            if (listener != other.listener) return false
            if (style != other.style) return false

            return true
        }

        public override fun hashCode(): Int {
            // Same scheme as the Url hash, starting from the tag.
            var result = tag.hashCode()
            result = 31 * result + style.hashCode()
            result = 31 * result + listener.hashCode()
            return result
        }

        override fun toString(): String = "LinkAnnotation.Clickable(tag=$tag)"
    }
}
