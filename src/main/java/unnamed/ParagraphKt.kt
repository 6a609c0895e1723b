package unnamed

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.platform.AndroidParagraph
import androidx.compose.ui.text.platform.AndroidParagraphIntrinsics
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density

/**
 * Builds a paragraph from intrinsics that were already measured, so they are not computed again.
 */
internal fun Paragraph(
    paragraphIntrinsics: ParagraphIntrinsics,
    maxLines: Int,
    ellipsis: Boolean,
    width: Constraints
): Paragraph {
    // This cast throws ClassCastException for any intrinsics that are not
    // AndroidParagraphIntrinsics. Only the Android implementation is accepted here.
    paragraphIntrinsics as AndroidParagraphIntrinsics

    // The width constraints passed here decide where lines break. maxLines and ellipsis decide how
    // overflowing text is cut off.
    return AndroidParagraph(
        paragraphIntrinsics,
        maxLines,
        ellipsis,
        width
    )
}

/**
 * Construct a Paragraph
 *
 * @param text the text to be laid out in the paragraph
 * @param style the [TextStyle] to be applied to the whole text
 * @param spanStyles a list of [AnnotatedString.Range<SpanStyle>] to be applied to the text
 * @param placeholders a list of [AnnotatedString.Range<Placeholder>] to be applied to the [text]
 * @param maxLines the maximum number of lines in the text
 * @param ellipsis whether to ellipsize text overflows
 * @param width the constraints to use for line breaking
 * @param density the [Density] scale to convert sp and dp to pixels
 * @param fontFamilyResolver the font loader.
 */
internal fun Paragraph(
    text: String,
    style: TextStyle,
    spanStyles: List<AnnotatedString.Range<SpanStyle>>,
    placeholders: List<AnnotatedString.Range<Placeholder>>,
    maxLines: Int,
    ellipsis: Boolean,
    width: Constraints,
    density: Density,
    fontFamilyResolver: FontFamily.Resolver
): Paragraph = AndroidParagraph(
    intrinsics = AndroidParagraphIntrinsics(
        text = text,
        style = style,
        spanStyles = spanStyles,
        placeholders = placeholders,
        fontFamilyResolver = fontFamilyResolver,
        density = density
    ),
    maxLines = maxLines,
    ellipsis = ellipsis,
    constraints = width
)
