/*
 * Defines text style defaults and three operations on TextStyle2. merge lays caller-supplied
 * values over a style, lerp blends two styles field by field, and resolveDefaults fills most unset
 * fields. merge and resolveDefaults treat null references, unspecified text units and the color
 * value 16L as "not set". Fields that cannot be blended go through lerpDiscrete, which switches
 * from start to stop at the halfway point. Small helpers handle platform styles and text units.
 * DefaultTextStyle is exposed both as a field and through getDefaultTextStyle, which
 * DefaultTextStyleGetter wraps as a function object.
 */
package unnamed

/**
 * resolveDefaults substitutes this size when a style's font size is unspecified.
 */
private val DefaultFontSize = TextUnitKt.sp(14)

private val DefaultLetterSpacing = TextUnitKt.sp(0)

private val DefaultBackgroundColor = Color.Unspecified

/**
 * This is the only color the default foreground style is built from.
 */
private val DefaultColor = Color.Black

@JvmField
val DefaultTextStyle: TextForegroundStyle = TextForegroundStyle.from(DefaultColor)

fun getDefaultTextStyle(): TextForegroundStyle {
    return DefaultTextStyle
}

/**
 * Each argument overrides the matching field of style only when it is set: non-null, or specified
 * for text units and for colors other than 16L. If no set argument differs from style, the same
 * instance is returned and no object is allocated. Otherwise every field is rebuilt with the
 * argument winning where set. For example, a call with only fontSize = 18sp on a 14sp style
 * returns a copy whose size is 18sp and whose other fields are unchanged. When brush is non-null,
 * color is ignored and brush plus alpha are compared instead.
 */
fun merge(
    style: TextStyle2,
    color: Long,
    brush: Brush?,
    alpha: Float,
    fontSize: Long,
    fontFamily: FontFamily?,
    fontWeight: FontWeight?,
    fontStyle: FontStyle?,
    textDecoration: TextDecoration?,
    fontFeatureSettings: String?,
    letterSpacing: Long,
    baselineShift: BaselineShift?,
    textGeometricTransform: TextGeometricTransform?,
    localeList: LocaleList?,
    background: Long,
    fontSynthesis: FontFamilyHolder?,
    shadow: Shadow?,
    platformStyle: PlatformTextStyle?,
    drawStyle: DrawStyle?
): TextStyle2 {
    // 16L marks an unspecified color; when nothing differs the style itself is returned
    if ((TextUnitKt.isUnspecified(fontSize) || fontSize == style.fontSize) &&
        (brush != null || color == 16L || color == style.foreground.color) &&
        (if (fontWeight != null) fontWeight == style.fontWeight else true) &&
        (if (fontFamily != null) fontFamily == style.fontFamily else true) &&
        (if (textDecoration != null) textDecoration == style.textDecoration else true) &&
        (TextUnitKt.isUnspecified(letterSpacing) || letterSpacing == style.letterSpacing) &&
        (if (fontSynthesis != null) fontSynthesis == style.fontSynthesis else true) &&
        (if (brush != null) brush == style.foreground.brush else true) &&
        (if (brush != null) (alpha == style.foreground.alpha) else true) &&
        (if (fontStyle != null) fontStyle == style.fontStyle else true) &&
        (if (fontFeatureSettings != null) fontFeatureSettings == style.fontFeatureSettings else true) &&
        (if (baselineShift != null) baselineShift == style.baselineShift else true) &&
        (if (textGeometricTransform != null) textGeometricTransform == style.textGeometricTransform else true) &&
        (if (localeList != null) localeList == style.localeList else true) &&
        (background == 16L || background == style.background) &&
        (if (shadow != null) shadow == style.shadow else true) &&
        (if (platformStyle != null) platformStyle == style.platformStyle else true) &&
        (if (drawStyle != null) drawStyle == style.drawStyle else true)
    ) {
        // This is reached, for example, when every argument is null, unspecified or 16L, or when
        // each set argument equals the style's current value.
        return style
    } else {
        val styles: TextForegroundStyle
        // A non-null brush takes priority over color, so a solid color passed together with a
        // brush is dropped.
        styles = if (brush != null) {
            TextForegroundStyle.from(brush, alpha)
        } else {
            TextForegroundStyle.from(color)
        }
        // The new foreground is combined with the existing one rather than replacing it outright.
        val foreground = style.foreground.merge(styles)
        val decoration = if (textDecoration == null) style.textDecoration else textDecoration
        // Text units use their unspecified marker instead of null, so they are tested with
        // isUnspecified.
        val supFontSize = if (!TextUnitKt.isUnspecified(fontSize)) fontSize else style.fontSize
        val fontFamily1 = if (fontFamily == null) style.fontFamily else fontFamily
        val weight = if (fontWeight == null) style.fontWeight else fontWeight
        val fontStyle1 = if (fontStyle == null) style.fontStyle else fontStyle
        val fontFeatureSettings1 = if (fontFeatureSettings == null) style.fontFeatureSettings else fontFeatureSettings
        val letterSpacing1 = if (!TextUnitKt.isUnspecified(letterSpacing)) letterSpacing else style.letterSpacing
        val baselineShift1 = if (baselineShift == null) style.baselineShift else baselineShift
        val textGeometricTransform1 = if (textGeometricTransform == null) style.textGeometricTransform else textGeometricTransform
        val localeList1 = if (localeList == null) style.localeList else localeList
        // A background of 16L means not set, so the style's background is kept.
        val background1 = if (background == 16L) style.background else background
        val fontSynthesis1 = if (fontSynthesis == null) style.fontSynthesis else fontSynthesis
        val shadow1 = if (shadow == null) style.shadow else shadow
        // The platform style is combined by mergePlatformStyle rather than simply overwritten.
        val platformStyle1 = mergePlatformStyle(style, platformStyle)
        val drawStyle1 = if (drawStyle == null) style.drawStyle else drawStyle
        return TextStyle2(foreground,
                        supFontSize,
                        fontFamily1,
                        weight,
                        fontStyle1,
                        decoration,
                        fontFeatureSettings1,
                        letterSpacing1,
                        baselineShift1,
                        textGeometricTransform1,
                        localeList1,
                        background1,
                        fontSynthesis1,
                        shadow1,
                        platformStyle1,
                        drawStyle1)

    }
}

/**
 * amount is passed through to each per-field lerp without clamping; 0 gives start's values and 1
 * gives stop's, for discrete fields at least. Nullable fields that have a neutral value (font
 * family, baseline shift, geometric transform, shadow) fall back to that value before blending, so
 * a null on one side still blends smoothly.
 */
fun lerp(
    start: TextStyle2,
    stop: TextStyle2,
    amount:Float
):TextStyle2 {
    val lerpedforeground = TextForegroundStyleKt.lerp(
        start.foreground,
        stop.foreground,
        amount
    )
    // A decoration cannot be blended, so it flips from start's to stop's value at amount 0.5.
    val lerpedTextDecoration = lerpDiscrete(start.textDecoration, stop.textDecoration, amount) as TextDecoration?
    val lerpedfontsize = lerpTextUnit(start.fontSize, stop.fontSize, amount)
    // A null family is blended as FontFamily.Default.
    val startFontFamily = start.fontFamily ?: FontFamily.Default
    val lerpedFontFamily = FontFamilyKt.lerp(
        startFontFamily,
        stop.fontFamily ?: FontFamily.Default,
        amount
    )
    val lerpedFontWeight = lerpDiscrete(start.fontWeight, stop.fontWeight, amount) as FontWeight?
    val lerpedFontStyle = lerpDiscrete(start.fontStyle, stop.fontStyle, amount) as FontStyle?
    val lerpedFontFeatureSettings = lerpDiscrete(start.fontFeatureSettings, stop.fontFeatureSettings, amount) as String?
    val lerpedLetterSpacing = lerpTextUnit(start.letterSpacing, stop.letterSpacing, amount)
    // A missing baseline shift counts as multiplier 0. The result is therefore always a non-null
    // BaselineShift, even when both inputs are null.
    val startBaselineShift = start.baselineShift
    val startMultiplier = if (startBaselineShift != null) {
        startBaselineShift.multiplier
    } else {
        0f
    }
    val stopBaselineShift = stop.baselineShift
    val stopMultiplier = if (stopBaselineShift != null) {
        stopBaselineShift.multiplier
    } else {
        0f
    }
    // Only the multipliers are interpolated; the BaselineShift is rebuilt from the result in the
    // constructor call below.
    val lerpedBaselineShift = BaselineShiftKt.lerp(startMultiplier, stopMultiplier, amount)
    val geometricTextTransform1 = start.textGeometricTransform
    // A null transform is blended as TextGeometricTransform.None.
    val geometricTextTransform = geometricTextTransform1 ?: TextGeometricTransform.None
    val geometricTextTransform2 = stop.textGeometricTransform
    val lerpedTextTransform = TextGeometricTransformKt.lerp(
        geometricTextTransform,
        geometricTextTransform2 ?: TextGeometricTransform.None,
        amount
    )
    // Locale lists switch discretely at the halfway point.
    val lerpedLocaleList = lerpDiscrete(
        start.localeList,
        stop.localeList,
        amount
    ) as LocaleList?
    val lerpedBackgroundColor = ColorKt.lerp(start.background, stop.background, amount)
    val lerpedFontSynthesis = lerpDiscrete(start.fontSynthesis, stop.fontSynthesis, amount) as FontFamilyHolder?
    val startShadow = start.shadow
    // A missing shadow is blended as a default Shadow(), on either side.
    val shadow = startShadow ?: Shadow()
    val stopShadow = stop.shadow
    val lerpedShadow = ShadowKt.lerp(shadow, stopShadow ?: Shadow(), amount)
    val lerpedPlatformStyle = lerpPlatformStyle(start.platformStyle, stop.platformStyle, amount)
    val lerpedDrawStyle = lerpDiscrete(start.drawStyle, stop.drawStyle, amount) as DrawStyle?
    return TextStyle2(
        lerpedforeground,
        lerpedfontsize,
        lerpedFontFamily,
        lerpedFontWeight,
        lerpedFontStyle,
        lerpedTextDecoration,
        lerpedFontFeatureSettings,
        lerpedLetterSpacing,
        BaselineShift(lerpedBaselineShift),
        lerpedTextTransform,
        lerpedLocaleList,
        lerpedBackgroundColor,
        lerpedFontSynthesis,
        lerpedShadow,
        lerpedPlatformStyle,
        lerpedDrawStyle,
    )
}

/**
 * A non-interpolating step: for example, amount 0.3 yields start and amount 0.5 or 0.9 yields
 * stop. Callers cast the Any? result back to the field's type.
 */
public inline fun lerpDiscrete(
    start: Any?,
    stop: Any?,
    amount: Float
):Any? {
    return if (amount < 0.5) start else stop
}

/**
 * Returns null only when both inputs are null. If only one side is null, that side is blended as
 * PlatformTextStyle.Default.
 */
fun lerpPlatformStyle(
    start: PlatformTextStyle?,
    stop: PlatformTextStyle?,
    amount:Float
): PlatformTextStyle? {
    return if (start != null || stop != null){
        PlatformTextStyleKt.lerp(
            start ?: PlatformTextStyle.Default,
            stop ?: PlatformTextStyle.Default,
            amount
        )
    } else {
        null
    }
}

/**
 * Two sizes are blended numerically only when both are specified. If either is unspecified, the
 * result jumps from u1 to u2 at amount 0.5. For example, an unspecified u1 with amount 0.7 returns
 * u2 unchanged.
 */
fun lerpTextUnit(
    u1:Long,
    u2:Long,
    amount: Float
):Long {
    return if (!TextUnitKt.isUnspecified(u1) && !TextUnitKt.isUnspecified(u2)){
        TextUnitKt.lerp(u1, u2, amount)
    } else {
        // The cast is safe here because both arguments are Long values boxed into Any?.
        lerpDiscrete(
            u1,
            u2,
            amount
        ) as Long
    }
}

/**
 * Whichever side is null yields the other side, and two nulls yield null. When both are present,
 * the existing platform style's merge is called with other as its argument.
 */
fun mergePlatformStyle(
    style: TextStyle2,
    other: PlatformTextStyle?
): PlatformTextStyle? {
    return if (style.platformStyle == null){
        other
    } else {
        if (other == null) {
            style.platformStyle
        } else {
            style.platformStyle!!.merge(other)
        }
    }


}

/**
 * Builds a copy of style in which null or unspecified fields are replaced by defaults.
 * platformStyle is passed through as is and can remain null.
 */
fun resolveDefaults(
    style: TextStyle2
):TextStyle2 {
    // DefaultTextStyleGetter is handed over as the fallback supplier for an unset foreground.
    val foreground = style.foreground.takeOrElse(DefaultTextStyleGetter)
    val fontSize = if (TextUnitKt.isUnspecified(style.fontSize)) {
        DefaultFontSize
    } else {
        style.fontSize
    }
    val fontFamily = style.fontFamily ?: FontFamily.Default
    val fontWeight = style.fontWeight ?: FontWeight.Normal
    val fontStyle = style.fontStyle ?: FontStyle.Normal
    val textDecoration = if (style.textDecoration == null) {
        TextDecoration.None
    } else {
        style.textDecoration
    }
    // A null value becomes the empty string; other values are kept.
    val fontFeatureSettings = style.fontFeatureSettings ?: ""
    val letterSpacing = if (TextUnitKt.isUnspecified(style.letterSpacing)) {
        DefaultLetterSpacing
    } else {
        style.letterSpacing
    }
    val baselineShift = style.baselineShift ?: BaselineShift.Default
    val textGeometricTransform = style.textGeometricTransform ?: TextGeometricTransform.None
    val localeList = style.localeList ?: LocaleList.Default
    val background = style.background

    return TextStyle2(
        foreground,
        fontSize,
        fontFamily,
        fontWeight,
        fontStyle,
        textDecoration,
        fontFeatureSettings,
        letterSpacing,
        baselineShift,
        textGeometricTransform,
        localeList,
        if (background == 16L) {
            // An unspecified background maps to DefaultBackgroundColor, which is itself
            // Color.Unspecified, so the result's background can still be unspecified.
            DefaultBackgroundColor
        } else {
            background
        },
        style.fontSynthesis ?: FontFamilyHolder.None,
        style.shadow ?: Shadow.None,

        style.platformStyle,
        style.drawStyle ?: DefaultDrawStyle
    )
}
