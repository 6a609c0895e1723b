/*
 * Two integer preview-mode constants, 0 and 1; toMode returns its argument unchanged.
 */
package unnamed

object HandwritingPreviewModes {
    val HandwritingSelectPreview: Int = toMode(0)
    val HandwritingDeletePreview: Int = toMode(1)

    fun toMode(i: Int) = i
}
