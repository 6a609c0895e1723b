package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink

/**
 * Represents a Text composable with a substring that is clickable.
 *
 * @param text - The text
 * @param clickableSubstring - The substring to make clickable
 * @param textStyle - The base text style
 * @param clickableSubstringStyle - The text style for the clickable substring. Since we are
 * using LinkAnnotation, we want to pass in the raw components as opposed to a TextStyle object
 * @param onClick - The callback for what to do when the clickable substring is clicked
 */
@Composable
fun TextWithClickableSubstring(
    text: String,
    clickableSubstring: String,
    modifier: Modifier = Modifier,
    clickableSubstringStyle: SpanStyle = SpanStyle(color = colorResource(ColorTokens.hyperlink)),
    textStyle: TextStyle = AppTheme.typography.defaultText,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onClick: () -> Unit,
) = Text(
    text = buildClickableAnnotatedString(text, clickableSubstring, clickableSubstringStyle, onClick),
    modifier = modifier,
    overflow = overflow,
    softWrap = softWrap,
    maxLines = maxLines,
    style = textStyle
)

/**
 * Matching ignores case, but every match is rendered with clickableSubstring's own casing.
 * Example: "Read the Terms" with "terms" gives "Read the terms", with "terms" clickable. No match,
 * or an empty substring, yields the plain text.
 */
fun buildClickableAnnotatedString(
    text: String,
    clickableSubstring: String,
    clickableSubstringStyle: SpanStyle,
    onClick: () -> Unit
): AnnotatedString {
    return buildAnnotatedString {
        var startIndex = 0
        // An empty substring would match at the same index forever
        var matchIndex = if (clickableSubstring.isEmpty()) -1 else text.indexOf(clickableSubstring, ignoreCase = true)

        // Without a match the text is appended unchanged, with no link.
        if (matchIndex == -1) {
            append(text)
        } else {
            // Every case-insensitive match is replaced by the clickable substring as given
            while (matchIndex != -1) {
                append(text.substring(startIndex, matchIndex))
                // Every match gets its own link, tagged with clickableSubstring and sharing one
                // onClick.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = clickableSubstring,
                        styles = TextLinkStyles(style = clickableSubstringStyle),
                        linkInteractionListener = { onClick() },
                    )
                ) {
                    append(clickableSubstring)
                }
                startIndex = matchIndex + clickableSubstring.length
                // The search resumes after the match, so overlapping matches are skipped: "aaa"
                // with "aa" links only the first two characters.
                matchIndex = text.indexOf(clickableSubstring, matchIndex + clickableSubstring.length, ignoreCase = true)
            }
            // Appends whatever follows the last match, or nothing if the text ends with it.
            append(text.substring(startIndex))
        }
    }
}
