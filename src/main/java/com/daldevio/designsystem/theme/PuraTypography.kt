/*
 * Holds the design system's named text styles and fills in a default font family for any style
 * that lacks one. The secondary constructor passes each style through withDefaultFontFamily from
 * Type.kt before handing it to the primary one, so a style with a null family gets the default and
 * a style with its own family keeps it. The last three properties are getters that work from the
 * stored styles on every read. Because they are not constructor properties, equals, hashCode and
 * copy ignore them.
 */
package com.daldevio.designsystem.theme

import androidx.compose.runtime.Stable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle

@Stable
data class PuraTypography(
    val headerLarge: TextStyle,
    val headerMedium: TextStyle,
    val headerSmall: TextStyle,
    val titleSemiBold: TextStyle,
    val bodyXLarge: TextStyle,
    val bodyLarge: TextStyle,
    val body: TextStyle,
    val bodySemiBold: TextStyle,
    val bodySmallSemiBold: TextStyle,
    val bodySmall: TextStyle,
    val bodySmallButton: TextStyle,
    val button: TextStyle,
    val caption: TextStyle,
    val captionSmall: TextStyle,
    val captionMedium: TextStyle,
    val inline: TextStyle,
    val overline: TextStyle,
    val toolbar: TextStyle,
    val navbarTitle: TextStyle
) {
    /**
     * The first parameter defaults to apercuPro and is applied to each style separately. For
     * example, a body style with fontFamily null comes out with the default family, while a
     * toolbar style already set to poppinsMedium keeps poppinsMedium. All other attributes of each
     * style are passed through untouched.
     */
    constructor(
        defaultFontFamily: FontFamily = apercuPro,
        headerLarge: TextStyle,
        headerMedium: TextStyle,
        headerSmall: TextStyle,
        titleSemiBold: TextStyle,
        bodyXLarge: TextStyle,
        bodyLarge: TextStyle,
        body: TextStyle,
        bodySemiBold: TextStyle,
        bodySmallSemiBold: TextStyle,
        bodySmall: TextStyle,
        bodySmallButton: TextStyle,
        button: TextStyle,
        caption: TextStyle,
        captionSmall: TextStyle,
        captionMedium: TextStyle,
        inline: TextStyle,
        overline: TextStyle,
        toolbar: TextStyle,
        navbarTitle: TextStyle,
    ) : this(
        headerLarge = headerLarge.withDefaultFontFamily(defaultFontFamily),
        headerMedium = headerMedium.withDefaultFontFamily(defaultFontFamily),
        headerSmall = headerSmall.withDefaultFontFamily(defaultFontFamily),
        titleSemiBold = titleSemiBold.withDefaultFontFamily(defaultFontFamily),
        bodyXLarge = bodyXLarge.withDefaultFontFamily(defaultFontFamily),
        bodyLarge = bodyLarge.withDefaultFontFamily(defaultFontFamily),
        body = body.withDefaultFontFamily(defaultFontFamily),
        bodySemiBold = bodySemiBold.withDefaultFontFamily(defaultFontFamily),
        bodySmallSemiBold = bodySmallSemiBold.withDefaultFontFamily(defaultFontFamily),
        bodySmall = bodySmall.withDefaultFontFamily(defaultFontFamily),
        bodySmallButton = bodySmallButton.withDefaultFontFamily(defaultFontFamily),
        button = button.withDefaultFontFamily(defaultFontFamily),
        caption = caption.withDefaultFontFamily(defaultFontFamily),
        captionSmall = captionSmall.withDefaultFontFamily(defaultFontFamily),
        captionMedium = captionMedium.withDefaultFontFamily(defaultFontFamily),
        inline = inline.withDefaultFontFamily(defaultFontFamily),
        overline = overline.withDefaultFontFamily(defaultFontFamily),
        toolbar = toolbar.withDefaultFontFamily(defaultFontFamily),
        navbarTitle = navbarTitle.withDefaultFontFamily(defaultFontFamily),
    )

    /** Header 3 of the older type scale: the small header. */
    val h3: TextStyle get() = headerSmall

    /** The small header in the brand face. */
    val h3Brand: TextStyle get() = headerSmall.copy(fontFamily = ITCGaramondStdLtCond)

    /** Small body text in italics. */
    val bodySmallItalic: TextStyle get() = bodySmall.copy(fontStyle = FontStyle.Italic)
}
