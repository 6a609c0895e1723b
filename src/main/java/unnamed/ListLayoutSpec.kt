/*
 * Describes a list layout: a label, its entries, a maximum count, optional leading and trailing
 * icons with sizes, spacing, column and row counts, and four paddings. Equality and hashing are
 * written out over all fourteen properties, so specs built from the same values match.
 */
package unnamed

class ListLayoutSpec(
    val label: String,
    val entries: List<*>,
    val maxCount: MaxCount,
    val leadingIcon: IconSpec?,
    val leadingSize: Float,
    val trailingIcon: IconSpec?,
    val trailingSize: Float,
    val spacing: Float,
    val columns: ColumnCount,
    val rows: RowCount,
    val paddingStart: Float,
    val paddingTop: Float,
    val paddingEnd: Float,
    val paddingBottom: Float,
) : LayoutSpecBase() {


    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        // The exact runtime classes must match, so a subclass instance is never equal to a
        // ListLayoutSpec, even when its fields are equal.
        if (other == null || ListLayoutSpec::class.java != other::class.java) return false

        val that = other as ListLayoutSpec
        // The entries list is compared by List equality, element by element in order.
        return (
                label == that.label &&
                leadingIcon == that.leadingIcon &&
                leadingSize == that.leadingSize &&
                trailingIcon == that.trailingIcon &&
                trailingSize == that.trailingSize &&
                spacing == that.spacing &&
                columns == that.columns &&
                rows == that.rows &&
                paddingStart == that.paddingStart &&
                paddingTop == that.paddingTop &&
                paddingEnd == that.paddingEnd &&
                paddingBottom == that.paddingBottom &&
                maxCount == that.maxCount &&
                entries == that.entries
            )

    }

    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 before adding the next property's hash, so
        // two specs whose values sit in different fields usually hash apart.
        var result = label.hashCode()
        result = 31 * result + entries.hashCode()
        result = 31 * result + (leadingIcon?.hashCode() ?: 0)
        // floatToIntBits turns a Float into its bit pattern so it can join the integer hash; for
        // example, 1.0f becomes 0x3F800000.
        result = 31 * result + java.lang.Float.floatToIntBits(leadingSize)
        result = 31 * result + (trailingIcon?.hashCode() ?: 0)
        result = 31 * result + java.lang.Float.floatToIntBits(trailingSize)
        result = 31 * result + java.lang.Float.floatToIntBits(spacing)
        result = 31 * result + columns.hashCode()
        result = 31 * result + rows.hashCode()
        result = 31 * result + java.lang.Float.floatToIntBits(paddingStart)
        result = 31 * result + java.lang.Float.floatToIntBits(paddingTop)
        result = 31 * result + java.lang.Float.floatToIntBits(paddingEnd)
        result = 31 * result + java.lang.Float.floatToIntBits(paddingBottom)
        result = 31 * result + maxCount.hashCode()
        return result
    }
}
