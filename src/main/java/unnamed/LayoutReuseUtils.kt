/*
 * Decides whether an earlier text layout result can be returned again instead of measuring anew,
 * by comparing the inputs recorded in that result with the new request. Checks run from the
 * quickest rejection to the finest detail: stale fonts, then every layout-affecting input, then
 * the width and height constraints.
 */
package unnamed

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Checks whether an existing text layout result can be reused for the given layout parameters.
 */
internal object LayoutReuseUtils
{

  fun canReuseLayout(
    layoutResult: TextLayoutResult,
    textSource: AnnotatedString,
    style: TextStyle,
    placeholders: List<AnnotatedString.Range<Placeholder>>?,
    maxLines: Int,
    softWrap: Boolean,
    overflow: TextOverflow,
    density: Density,
    layoutDirection: LayoutDirection,
    fontResolver: FontFamily.Resolver,
    constraints: Constraints,
  ): Boolean
  {
    val input = layoutResult.layoutInput
    val multiParagraph = layoutResult.multiParagraph
    val intrinsics = multiParagraph.intrinsics
    // If the old paragraph's resolved fonts are stale, reuse is refused before any input is
    // compared.
    if (intrinsics.hasStaleResolvedFonts) return false

    // Style counts only on layout-affecting attributes, so a change that only affects drawing,
    // such as color, still allows reuse.
    val inputMatches = input.text == textSource &&
      input.style.hasSameLayoutAffectingAttributes(style) &&
      input.placeholders == placeholders &&
      input.maxLines == maxLines &&
      input.softWrap == softWrap &&
      input.overflow == overflow &&
      input.density == density &&
      input.layoutDirection == layoutDirection &&
      input.fontFamilyResolver == fontResolver

    if (!inputMatches) return false

    if (constraints.minWidth != input.constraints.minWidth) return false

    // Without soft wrapping and without ellipsis, line breaks do not depend on the maximum size,
    // so only minWidth must match; for example, a maxWidth of 300 can reuse a layout made at 200.
    return if (!softWrap && overflow != TextOverflow.Ellipsis) {
      true
    } else {
      // With wrapping or ellipsis, either maximum can move line breaks or truncation, so both must
      // equal the old ones.
      constraints.maxWidth == input.constraints.maxWidth &&
        constraints.maxHeight == input.constraints.maxHeight
    }
  }

}
