package unnamed

/**
 * PlatformTextStyle contains style configuration which only affects text on the platform
 *
 * @param includeFontPadding true if need to include paddings required to display
 *        characters like Ã…, false otherwise
 */
class PlatformTextStyle2(
    val spanStyle: nmc?,
    val paragraphStyle: jmc?
) {

    /**
     * Only the paragraph part is built from the flag. spanStyle stays null.
     */
    constructor(
        includeFontPadding: Boolean
    ) : this(
        spanStyle = null,
        paragraphStyle = jmc(includeFontPadding)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlatformTextStyle2) return false

        if (paragraphStyle != other.paragraphStyle) return false
        if (spanStyle != other.spanStyle) return false
        return true
    }

    /**
     * Uses the same two fields as equals, with null counted as 0, so equal styles always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = spanStyle?.hashCode() ?: 0
        result = 31 * result + (paragraphStyle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlatformTextStyle(spanStyle=$spanStyle, paragraphSyle=$paragraphStyle)"
    }
}
