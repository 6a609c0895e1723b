/*
 * Turns server-style Style values into Compose text styling, both for a whole TextStyle and for
 * runs of styled spans joined into one AnnotatedString.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun TextStyle.applyStyle(style: Style): TextStyle {
    // Each field of style overrides the receiver only when it resolves to a value. A null keeps
    // the existing one, so an empty Style returns an equal copy.
    return copy(
        color = style.foregroundColor.defaultColor(isDarkTheme()) ?: color,
        fontSize = style.fontSize?.textUnit() ?: fontSize,
        lineHeight = style.lineHeight?.textUnit() ?: lineHeight,
        textAlign = style.textAlignValue() ?: textAlign,
        fontFamily = style.fontFamilyValue() ?: fontFamily,
        letterSpacing = style.letterSpacing?.textUnit() ?: letterSpacing,
        fontWeight = style.fontWeightValue() ?: fontWeight,
    )
}

@Composable
fun List<StyledContent.TextSpan>.toAnnotatedString(): AnnotatedString {
    val builder = AnnotatedString.Builder()
    for (item in this) {
        val index = builder.pushStyle(item.style.toSpanStyle())
        try {
            builder.append(item.text)
        } finally {
            // Popping in finally closes this span's style even if append throws, so the style
            // never leaks into the next item's text.
            builder.pop(index)
        }
    }
    return builder.toAnnotatedString()
}

@Composable
private fun Style.toSpanStyle(): SpanStyle {
    // Unset values become Unspecified so the span inherits them from the surrounding text style.
    // SpanStyle has no alignment or line height, so those fields are not carried over.
    return SpanStyle(
        color = foregroundColor.defaultColor(isDarkTheme()) ?: Color.Unspecified,
        fontSize = fontSize?.textUnit() ?: TextUnit.Unspecified,
        fontFamily = fontFamilyValue(),
        letterSpacing = letterSpacing?.textUnit() ?: TextUnit.Unspecified,
        fontWeight = fontWeightValue()
    )
}
