/*
 * Holds a Percentage named intrinsics with start and end indices.
 */
package unnamed

data class ParagraphIntrinsicInfo(
    val intrinsics: Percentage,
    val startIndex: Int,
    val endIndex: Int,
)
