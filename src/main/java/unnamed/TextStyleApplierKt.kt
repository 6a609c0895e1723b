package unnamed

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build

/**
 * Applies the given style to the paint.
 *
 * Returns a style holding the letter spacing, background and baseline shift that still have to be
 * applied separately, or null if there are none.
 */
fun applyTextStyle(
    paint: TextPaint,
    style: TextStyle2,
    resolveTypeface: (
        fontFamily: FontFamily?,
        fontWeight: FontWeight,
        fontStyle: FontStyle?,
        fontSynthesis: FontSynthesis?
    ) -> Typeface,
    density: Density,
    applyBackgroundColor: Boolean,
): TextStyle2? {
    // Sp becomes absolute pixels through density. Em scales the size already on the paint, e.g.
    // 16px with 1.5em gives 24px. Any other unit type leaves textSize as it is.
    when (style.fontSize.type) {
        TextUnitType.Sp -> paint.textSize = density.toPx(style.fontSize)
        TextUnitType.Em -> paint.textSize = paint.textSize * style.fontSize.value
    }

    // Runs only when family, style or weight is set; fontSynthesis alone does not trigger it.
    // Missing values default to Normal, Normal and All.
    if (style.hasFontSettings()) {
        paint.typeface = resolveTypeface(
            style.fontFamily,
            style.fontWeight ?: FontWeight.Normal,
            style.fontStyle ?: FontStyle.Normal,
            style.fontSynthesis ?: FontSynthesis.All
        )
    }

    // The locale is left alone when it matches the current one; API 24 and newer take the whole
    // list.
    if (style.localeList != null && style.localeList != LocaleList.current) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleListApi24.setLocaleList(paint, style.localeList)
        } else {
            // Older platforms take a single locale: the first of the list, or the current one.
            paint.textLocale =
                (if (style.localeList.isEmpty()) LocaleHelper.current else style.localeList.get(0)).platformLocale
        }
    }

    // Null or empty settings leave the paint's existing feature settings in place.
    if (style.fontFeatureSettings != null && style.fontFeatureSettings != "") {
        paint.fontFeatureSettings = style.fontFeatureSettings
    }

    // Scale multiplies and skew adds to what the paint already holds, e.g. 1.0 scale times 0.5
    // gives 0.5.
    if (style.textGeometricTransform != null &&
        style.textGeometricTransform != TextGeometricTransform.None
    ) {
        paint.textScaleX = paint.textScaleX * style.textGeometricTransform.scaleX
        paint.textSkewX = paint.textSkewX + style.textGeometricTransform.skewX
    }

    paint.setLetterSpacingValue(style.letterSpacingValue)

    paint.setBrush(style.brush, GeometrySize.Unspecified, style.alpha)

    paint.setUnderline(style.underline)

    paint.setStrikeThrough(style.strikeThrough)

    paint.setShadow(style.shadow)

    // Sp spacing becomes em relative to text size times horizontal scale, e.g. 2px at 20px and
    // scale 1 gives 0.1. A zero em width skips the assignment so nothing is divided by zero.
    if (style.letterSpacing.type == TextUnitType.Sp
        && style.letterSpacing.value != 0f
    ) {
        val emWidth = paint.textSize * paint.textScaleX
        val letterSpacingPixels = density.toPx(style.letterSpacing)

        if (emWidth != 0f) {
            paint.letterSpacing = letterSpacingPixels / emWidth
        }
    } else if (style.letterSpacing.type == TextUnitType.Em) {
        paint.letterSpacing = style.letterSpacing.value
    }

    return createSpanStyle(
        style.letterSpacing,
        applyBackgroundColor,
        style.background,
        style.baselineShift
    )
}

/**
 * Returns [f], or the smallest positive float if [f] is zero.
 */
fun nonZeroFloat(f: Float): Float {
    // Float.MIN_VALUE is the smallest positive float, not the most negative one.
    return if (f == 0f) Float.MIN_VALUE else f
}

/**
 * Creates a style from the letter spacing, background and baseline shift that still need to be
 * applied, or returns null if none of them does.
 */
fun createSpanStyle(
    letterSpacing: ColorValue,
    applyBackgroundColor: Boolean,
    background: Color2,
    baselineShift: BaselineShift?,
): TextStyle2? {
    // Sp spacing is handed back only when applyBackgroundColor is true and the value is non-zero.
    val useLetterSpacing = applyBackgroundColor &&
        letterSpacing.type == TextUnitType.Sp && letterSpacing.value != 0f

    val useBackground = background != Color2.Unspecified && background != Color2.Transparent

    val useBaselineShift = baselineShift != null && baselineShift != BaselineShift.None

    // Null means nothing is left to apply; otherwise unused fields are Unspecified or null.
    return if (!useLetterSpacing && !useBackground && !useBaselineShift) {
        null
    } else {
        TextStyle2(
            letterSpacing = if (useLetterSpacing) letterSpacing else ColorValue.Unspecified,
            baselineShift = if (useBaselineShift) baselineShift else null,
            background = if (useBackground) background else Color2.Unspecified
        )
    }
}

/** Whether this style contains any font-related settings. */
fun TextStyle2.hasFontSettings() = fontFamily != null || fontStyle != null || fontWeight != null

/** Applies subpixel positioning and linearity of the given text motion to the paint. */
fun setTextDecoration(
    paint: TextPaint,
    textMotion: TextMotion?
) {
    // A null motion is handled as Static.
    val motion = textMotion ?: TextMotion.Static
    paint.flags = if (motion.subpixelTextPositioning) {
        paint.flags or Paint.SUBPIXEL_TEXT_FLAG
    } else {
        paint.flags and Paint.SUBPIXEL_TEXT_FLAG.inv()
    }
    val linearity = motion.linearity
    // Linear sets the linear flag and turns hinting off; FontHinting turns hinting on.
    if (linearity == TextMotion.Linearity.Linear) {
        paint.flags = paint.flags or Paint.LINEAR_TEXT_FLAG
        paint.hinting = Paint.HINTING_OFF
    } else if (linearity == TextMotion.Linearity.FontHinting) {
        paint.flags
        paint.hinting = Paint.HINTING_ON
    } else if (linearity == TextMotion.Linearity.None) {
        paint.flags
        paint.hinting = Paint.HINTING_OFF
    } else {
        paint.flags
    }
}
