/*
 * Maps integer alignment codes to Layout.Alignment values; the left and right variants are found
 * by enum name once, at initialization, and fall back to ALIGN_NORMAL if no constant has that
 * name.
 */
package unnamed

import android.text.Layout

object AlignmentMapper {
    private val leftAlignment: Layout.Alignment
    private val rightAlignment: Layout.Alignment

    init {
        var left = Layout.Alignment.ALIGN_NORMAL
        var right = left
        // Matching on name rather than referencing the constants directly; names that never match
        // leave both defaults in place.
        for (a in Layout.Alignment.values()) {
            when (a.name) {
                "ALIGN_LEFT" -> left = a
                "ALIGN_RIGHT" -> right = a
            }
        }
        leftAlignment = left
        rightAlignment = right
    }

    // Maps an alignment index (0..4) to a framework alignment; unknown values fall back to ALIGN_NORMAL.
    fun toAlignment(i: Int) =
        when (i) {
            2 -> Layout.Alignment.ALIGN_CENTER
            1 -> Layout.Alignment.ALIGN_OPPOSITE
            0 -> Layout.Alignment.ALIGN_NORMAL
            3 -> leftAlignment
            4 -> rightAlignment
            else -> Layout.Alignment.ALIGN_NORMAL
        }
}
