/*
 * Groups eighteen named text styles into one Compose-stable value. The primary constructor stores
 * the styles exactly as given. The secondary constructor first applies a single font family to
 * every style through withFontFamily, then delegates, so the whole set shares that family. As a
 * data class it gets equality, hashing and copy over all eighteen styles.
 */
package unnamed

import androidx.compose.runtime.Stable

@Stable
data class Typography(
    val headerLarge: ContentTextStyle,
    val headerMedium: ContentTextStyle,
    val headerSmall: ContentTextStyle,

    val titleSemiBold: ContentTextStyle,

    val bodyXLarge: ContentTextStyle,
    val bodyLarge: ContentTextStyle,
    val body: ContentTextStyle,
    val bodySemiBold: ContentTextStyle,
    val bodySmallSemiBold: ContentTextStyle,
    val bodySmall: ContentTextStyle,
    val bodySmallButton: ContentTextStyle,
    val button: ContentTextStyle,
    val caption: ContentTextStyle,
    val captionSmall: ContentTextStyle,
    val captionMedium: ContentTextStyle,
    val inline: ContentTextStyle,
    val overline: ContentTextStyle,
    val toolbar: ContentTextStyle,
) {
    /**
     * This constructor does not clash with the primary one because its list starts with
     * defaultFontFamily of type ke7. Each of the eighteen style arguments goes through
     * withFontFamily with that same value, and the results are passed by name to the primary
     * constructor. A new style field must be added to both parameter lists and to the delegation.
     */
    constructor(
        defaultFontFamily: ke7,
        headerLarge: ContentTextStyle,
        headerMedium: ContentTextStyle,
        headerSmall: ContentTextStyle,
        titleSemiBold: ContentTextStyle,
        bodyXLarge: ContentTextStyle,
        bodyLarge: ContentTextStyle,
        body: ContentTextStyle,
        bodySemiBold: ContentTextStyle,
        bodySmallSemiBold: ContentTextStyle,
        bodySmall: ContentTextStyle,
        bodySmallButton: ContentTextStyle,
        button: ContentTextStyle,
        caption: ContentTextStyle,
        captionSmall: ContentTextStyle,
        captionMedium: ContentTextStyle,
        inline: ContentTextStyle,
        overline: ContentTextStyle,
        toolbar: ContentTextStyle,
    ) : this(
        headerLarge = headerLarge.withFontFamily(defaultFontFamily),
        headerMedium = headerMedium.withFontFamily(defaultFontFamily),
        headerSmall = headerSmall.withFontFamily(defaultFontFamily),
        titleSemiBold = titleSemiBold.withFontFamily(defaultFontFamily),
        bodyXLarge = bodyXLarge.withFontFamily(defaultFontFamily),
        bodyLarge = bodyLarge.withFontFamily(defaultFontFamily),
        body = body.withFontFamily(defaultFontFamily),
        bodySemiBold = bodySemiBold.withFontFamily(defaultFontFamily),
        bodySmallSemiBold = bodySmallSemiBold.withFontFamily(defaultFontFamily),
        bodySmall = bodySmall.withFontFamily(defaultFontFamily),
        bodySmallButton = bodySmallButton.withFontFamily(defaultFontFamily),
        button = button.withFontFamily(defaultFontFamily),
        caption = caption.withFontFamily(defaultFontFamily),
        captionSmall = captionSmall.withFontFamily(defaultFontFamily),
        captionMedium = captionMedium.withFontFamily(defaultFontFamily),
        inline = inline.withFontFamily(defaultFontFamily),
        overline = overline.withFontFamily(defaultFontFamily),
        toolbar = toolbar.withFontFamily(defaultFontFamily),
    )
}
