/*
 * Splits a styled source into ranges, builds paragraph intrinsics for each range, and reports the
 * largest width and height across them. items is computed eagerly at construction. Width and
 * height are computed lazily from it on first request, and hasStop checks every item.
 */
package unnamed

import kotlin.LazyThreadSafetyMode

internal class PercentageStopList(
    val source: TextStyleSource,
    textStyle: TextStyleSpec,
    val styles: List<StyleSpan>,
    density: xp4,
    fontFamilyResolver: ke7.b
) : Percentage {
    // Takes the font family of [localStyle] when [style] leaves it at the default value.
    private fun mergeStyle(
        style: BlockStyle,
        localStyle: BlockStyle
    ): BlockStyle = if (style.fontFamily == FontFamilyValue.Default) {
        // Only fontFamily is borrowed from localStyle; every other field of style stays as given.
        style.copy(fontFamily = localStyle.fontFamily)
    } else style

    /**
     * Holds one ParagraphIntrinsicInfo per range, built from the slice between that range's start
     * and end, with the span styles matching that range.
     */
    val items = textStyle.toBlockStyle().let { defaultStyle ->
        StyleRanges.getRanges(source, defaultStyle).map { localStyle ->
            val stl = StyleRanges.slice(source, localStyle.start, localStyle.end)
            ParagraphIntrinsicInfo(
                ParagraphIntrinsicsFactory.create(
                    text = stl.text(),
                    style = textStyle.merge(
                        mergeStyle(
                            localStyle.style,
                            defaultStyle
                        )
                    ),
                    locale = stl.locale(),
                    spanStyles = StyleRangeSelector.styleOf(
                        styles,
                        localStyle.start,
                        localStyle.end
                    ),
                    fontFamilyResolver = fontFamilyResolver,
                    density = density
                ),
                localStyle.start,
                localStyle.end
            )
        }
    }
    /**
     * Holds the largest getHeight() over items, or 0f when items is empty; the NONE mode computes
     * it once with no locking.
     */
    private val minIntrinsicWidth by lazy(LazyThreadSafetyMode.NONE) {
        items.maxByOrNull { info -> info.percentage.getHeight() }?.percentage?.getHeight()
            ?: 0f
    }

    /**
     * Holds the largest getWidth() over items, or 0f when items is empty.
     */
    private val maxIntrinsicWidth by lazy(LazyThreadSafetyMode.NONE) {
        items.maxByOrNull { info -> info.percentage.getWidth() }?.percentage?.getWidth()
            ?: 0f
    }

    override fun getWidth(): Float = maxIntrinsicWidth

    override fun getHeight(): Float = minIntrinsicWidth

    override fun hasStop(): Boolean = items.any { it.percentage.hasStop() }
}
