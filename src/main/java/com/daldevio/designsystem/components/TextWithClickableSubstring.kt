/*
 * Builds a styled text whose every case-insensitive match of a substring becomes a clickable link.
 * The composable passes its arguments to the builder and renders the result with the given text
 * style and line limits. The builder splits the text around each match and wraps every match in a
 * link annotation that calls the same click callback.
 */
package com.daldevio.designsystem.components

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
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * Every match shares one callback, so the caller cannot tell which occurrence was tapped.
 */
@Composable
fun TextWithClickableSubstring(
    text: String,
    clickableSubstring: String,
    modifier: Modifier = Modifier,
    spanStyle: SpanStyle = SpanStyle(color = colorResource(R.color.hyperlink)),
    textStyle: TextStyle = PuraTheme.typography.body,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onClick: () -> Unit
) {
    Text(
        text = buildClickableAnnotatedString(text, clickableSubstring, spanStyle, onClick),
        modifier = modifier,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        style = textStyle
    )
}

/**
 * Walks the text from left to right and alternates plain runs with linked copies of spanText; the
 * linked part shows spanText's own casing, not the matched characters.
 */
fun buildClickableAnnotatedString(
    text: String,
    spanText: String,
    spanStyle: SpanStyle,
    onClick: () -> Unit
): AnnotatedString = buildAnnotatedString {
    var startPointer = 0
    var indexOfSpanText = text.indexOf(spanText, ignoreCase = true)
    if (indexOfSpanText == -1) {
        append(text)
    } else {
        while (indexOfSpanText != -1) {
            // Example: for text "Read the Terms and terms" and spanText "terms", this appends
            // "Read the ", then " and " on the next pass.
            append(text.substring(startPointer, indexOfSpanText))
            val spanTextCustomAnnotation = pushLink(
                LinkAnnotation.Clickable(
                    tag = spanText,
                    styles = TextLinkStyles(style = spanStyle),
                    linkInteractionListener = { onClick() }
                )
            )
            // The finally block closes the pushed link even if the append fails, so the link style
            // does not spill onto the text that follows.
            try {
                append(spanText)
            } finally {
                pop(spanTextCustomAnnotation)
            } // insert linked text
            // In the example, this moves the start to 14 and then to 24, where indexOf returns -1
            // and ends the loop.
            startPointer = indexOfSpanText + spanText.length
            indexOfSpanText = text.indexOf(spanText, startPointer, ignoreCase = true)
        }
        // Appends an empty string when the last match ends the text.
        append(text.substring(startPointer)) // add remaining text
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun SpannableTextPreview() {
    PuraTheme {

    }
}
