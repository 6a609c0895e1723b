/*
 * Renders a text embed on one line and shrinks it until it fits. Each layout whose single line is
 * ellipsized scales the base font size and every span's font size by 0.9, and the new style
 * restarts the Text. Drawing stays hidden until a layout either fits on one line or wraps to
 * several lines, so the shrinking steps are never shown.
 */
package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.text.style.TextOverflow

/**
 * The shrink factor per step. After n steps the size is 0.9^n of the start, e.g. 16sp becomes
 * 14.4sp and then about 12.96sp.
 */
private const val TEXT_SCALE_REDUCTION_INTERVAL = 0.9F

@Composable
fun EmbedContent.TextContent.TextPrimitive(modifier: Modifier) {
    // All three states are keyed on this style and the spans, so a new base style or new text
    // restarts the shrinking from full size.
    val childTextStyle = applyStyle(LocalTextStyle.current, style)
    val textStyleUpdatable = remember (childTextStyle, spans) { mutableStateOf(childTextStyle) }
    val textSpansUpdatable = remember (childTextStyle, spans) { mutableStateOf(spans) }
    val textOverflowable = remember (childTextStyle, spans) { mutableStateOf(false) }
    // Restart the text whenever the shrunken style changes
    key(textStyleUpdatable.value) {
        Text(
            text = textSpansUpdatable.value.toAnnotatedString(),
            overflow = TextOverflow.Ellipsis,
            style = textStyleUpdatable.value,
            modifier = modifier
                .primitiveModifier()
                .drawWithContent {
                    // Nothing is drawn while sizes are still being tried, so the ellipsized
                    // in-between layouts never show on screen.
                    if (textOverflowable.value) {
                        drawContent()
                    }
                },
            onTextLayout = {
                if (it.lineCount == 1) {
                    // The single line was cut short, so the text needs one more shrink step.
                    if (it.isLineEllipsized(0)) {
                        val style = textStyleUpdatable.value
                        textStyleUpdatable.value = style.copy(
                            fontSize = style.fontSize * TEXT_SCALE_REDUCTION_INTERVAL,
                        )
                        // Span sizes shrink along with the base style. Spans without their own
                        // fontSize stay null and keep following the shrunken base style.
                        val newSpans = textSpansUpdatable.value.map { span ->
                            span.copy(
                                style = span.style.copy(
                                    fontSize = span.style.fontSize?.times(TEXT_SCALE_REDUCTION_INTERVAL)
                                )
                            )
                        }
                        textSpansUpdatable.value = newSpans

                    } else {
                        // The text fits on one line at the current size, so it can be drawn.
                        textOverflowable.value = true
                    }
                } else {
                    // Text that wraps to other than one line is shown at its current size without
                    // further shrinking.
                    textOverflowable.value = true
                }
            },
        )
    }
}
