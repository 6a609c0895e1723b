/*
 * Renders an HTML string inside Compose by hosting a classic Android TextView through AndroidView.
 * HtmlTextView turns newlines into <br> tags so line breaks survive HTML parsing, then passes the
 * markup and style options to createHtmlTextView when the view is first built. Each style option
 * falls back to the matching field of textStyle, which defaults to the theme's body typography,
 * when it is unspecified or null. On later recompositions only setHtmlText runs, re-parsing the
 * markup into the existing view.
 */
package com.daldevio.designsystem.components

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.daldevio.designsystem.theme.PuraTheme

/**
 * An HTML Text Composable
 *
 * @param htmlString The input html
 */
@Composable
fun HtmlTextView(
    htmlString: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    textStyle: TextStyle = PuraTheme.typography.body,
) {
    /**
     * Replace new line \n with the line break tag <br>
     */
    val html = htmlString.replace("\n", "<br>")

    // Styling is applied only in factory, so later changes to the style arguments do not reach an
    // already created view; update reapplies just the HTML.
    AndroidView(
        factory = { ctx: Context ->
            createHtmlTextView(
                html,
                color,
                textStyle,
                fontSize,
                letterSpacing,
                lineHeight,
                fontWeight,
                fontStyle,
                textDecoration,
                textAlign,
                ctx
            )
        },
        modifier = modifier,
        update = {
            textView -> setHtmlText(html, textView)
        }
    )
}

fun createHtmlTextView(
    htmlString: String,
    color: Color,
    textStyle: TextStyle,
    fontSize: TextUnit,
    letterSpacing: TextUnit,
    lineHeight: TextUnit,
    fontWeight: FontWeight?,
    fontStyle: FontStyle?,
    textDecoration: TextDecoration?,
    textAlign: TextAlign?,
    ctx: Context
): TextView {
    return TextView(ctx).apply {
        // Legacy mode is also used by setHtmlText, so the first render and later updates parse the
        // markup the same way.
        this.text = HtmlCompat.fromHtml(
            htmlString,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        setTextColor(
            if (color.isSpecified) {
                color.toArgb()
            } else {
                textStyle.color.toArgb()
            }
        )

        // TextView.setTextSize(float) reads the number as sp, so 16.sp becomes 16 scaled pixels.
        setTextSize(
            if (fontSize.isSpecified) {
                fontSize.value
            } else {
                textStyle.fontSize.value
            }
        )

        // TextView letter spacing is in ems, so the value is divided by the text size in sp; this
        // must run after setTextSize.
        val textSizeSp = textSize / resources.displayMetrics.scaledDensity
        // For example, 1.6sp spacing on 16sp text gives 0.1 em; when neither value is specified,
        // spacing is reset to zero.
        this.letterSpacing = when {
            letterSpacing.isSpecified -> letterSpacing.value / textSizeSp
            textStyle.letterSpacing.isSpecified -> textStyle.letterSpacing.value / textSizeSp
            else -> 0f
        }

        when {
            // The value is added as extra spacing to each line with multiplier 1; when neither is
            // specified, the TextView default stays.
            lineHeight.isSpecified -> setLineSpacing(lineHeight.value, 1f)
            textStyle.lineHeight.isSpecified -> setLineSpacing(textStyle.lineHeight.value, 1f)
        }

        val newFontWeight: FontWeight? = fontWeight ?: textStyle.fontWeight
        val newFontStyle: FontStyle? = fontStyle ?: textStyle.fontStyle
        // Only exactly FontWeight.Bold counts as bold, so W600 or W800 fall through to the regular
        // typeface.
        val fontWeightBool = newFontWeight == FontWeight.Bold
        val fontStyleBool = newFontStyle == FontStyle.Italic

        typeface = when {
            fontWeightBool && fontStyleBool -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
            fontWeightBool -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            fontStyleBool -> Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
            else -> Typeface.DEFAULT
        }

        val newTextDecoration: TextDecoration? = textDecoration ?: textStyle.textDecoration
        // Only an exact Underline or exact LineThrough value turns on the matching paint flag.
        paint.isUnderlineText = newTextDecoration == TextDecoration.Underline
        paint.isStrikeThruText = newTextDecoration == TextDecoration.LineThrough

        val newTextAlignment= textAlign ?: textStyle.textAlign

        textAlignment = when (newTextAlignment) {
            TextAlign.Center -> TextView.TEXT_ALIGNMENT_CENTER
            TextAlign.End -> TextView.TEXT_ALIGNMENT_VIEW_END
            TextAlign.Start -> TextView.TEXT_ALIGNMENT_VIEW_START
            else -> {
                // Left, Right, Justify and a null alignment all land here.
                TextView.TEXT_ALIGNMENT_TEXT_START
            }
        }
    }
}

private fun setHtmlText(
    htmlString: String,
    textView: TextView
) {
    textView.text = HtmlCompat.fromHtml(
        htmlString,
        HtmlCompat.FROM_HTML_MODE_LEGACY
    )
}
