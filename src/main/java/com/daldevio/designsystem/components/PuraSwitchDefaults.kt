package com.daldevio.designsystem.components

import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.R
import unnamed.DefaultPuraSwitchColors as SwitchColorsImpl

/**
 * In colors(), the disabled defaults are computed from the checkedTrackColor and
 * uncheckedTrackColor actually passed, because Kotlin evaluates earlier parameters first.
 * Overriding a track color therefore also retints the disabled states unless those are passed
 * explicitly.
 */
object PuraSwitchDefaults {
    /** Default size for the thumb in the [Switch] used in M2. */
    val defaultThumbSize = 28.dp
    val minThumbSize = 20.dp
    /** Default elevation for the thumb in the [Switch] used in M2. */
    val defaultThumbElevation = 3.dp
    val thumbOffset = 1.5.dp
    /** Default track height for the [Switch] used in M2. */
    val defaultTrackHeight = 31.dp
    val smallTrackHeight = 25.dp
    /**
     * compositeOver blends onto opaque white, so the disabled thumb stays opaque: 5% checked track
     * color and 95% white. Only the disabled checked thumb reads this constant. The disabled
     * unchecked thumb repeats 0.05f as a literal, so changing this value does not move both.
     */
    private const val DisabledThumbAlpha = 0.05f

    /**
     * A 24dp thumb with a 4dp offset on each side fills the 32dp track height exactly. The
     * horizontal travel is 56 - 24 - 2*4 = 24dp.
     */
    val defaultTrackHeightNew = 32.dp

    val defaultThumbSizeNew = 24.dp

    /**
     * Zero elevation, so the new thumb draws with no shadow.
     */
    val defaultThumbElevationNew = 0.dp

    val defaultTrackWidthNew = 56.dp

    val defaultThumbOffsetNew = 4.dp

    val defaultThumbSizeSmallNew = 20.dp

    val defaultTrackHeightSmallNew = 26.dp

    /**
     * Travel for the small switch: 48 - 20 - 2*4 = 20dp.
     */
    val defaultTrackWidthSmallNew = 48.dp

    val defaultThumbOffsetSmallNew = 4.dp

    /**
     * Creates a [SwitchColors] that represents the different colors used in parts of the
     * [Switch] in different states.
     *
     * For the name references below the words "thumb" and "track" are used. The thumb is the
     * icon that represents the handle that can be dragged to toggle between on and off. The track
     * is the rail over which the thumb moves.
     *
     * @param checkedThumbColor the color that will be used for the thumb when enabled and
     * checked. It defaults to white.
     *
     * @param checkedTrackColor the color that will be used for the track when enabled and checked
     * It defaults to the filled black color.
     *
     * @param uncheckedThumbColor the color that will be used for the thumb when enabled and unchecked
     * It defaults to white.
     *
     * @param uncheckedTrackColor the color that will be used for the track when enabled and unchecked
     * It defaults to the unchecked track color.
     *
     * @param disabledCheckedThumbColor the color that will be used for the thumb when disabled and
     * checked. It defaults to [checkedTrackColor] with alpha [DisabledThumbAlpha] and a background
     * of white
     *
     * @param disabledCheckedTrackColor the color that will be used for the track when disabled and
     * checked. It defaults to [checkedTrackColor] with alpha 0.25f and a background of unchecked
     * track
     *
     * @param disabledUncheckedThumbColor the color that will be used for the thumb when disabled and
     * unchecked. It defaults to [checkedTrackColor] with alpha 0.05f and a background of white
     *
     * @param disabledUncheckedTrackColor the color that will be used for the track when disabled and
     * unchecked. It defaults to [uncheckedTrackColor] with alpha 0.8f and a background of white
     *
     * @return the resulting [SwitchColors] used for the switch
     */
    @Composable
    fun colors(
        checkedThumbColor: Color = colorResource(R.color.white),
        checkedTrackColor: Color = colorResource(R.color.pura_black_filled),
        uncheckedThumbColor: Color = colorResource(R.color.white),
        uncheckedTrackColor: Color = colorResource(R.color.switch_unchecked_track),
        disabledCheckedThumbColor: Color = checkedTrackColor.copy(alpha = DisabledThumbAlpha)
            .compositeOver(colorResource(R.color.white)),
        disabledCheckedTrackColor: Color = checkedTrackColor.copy(alpha = 0.25f)
            .compositeOver(uncheckedTrackColor),
        disabledUncheckedThumbColor: Color = checkedTrackColor.copy(alpha = 0.05f)
            .compositeOver(colorResource(R.color.white)),
        disabledUncheckedTrackColor: Color = uncheckedTrackColor.copy(alpha = 0.80f)
            .compositeOver(colorResource(R.color.white)),
    ): SwitchColors =
        SwitchColorsImpl(
            checkedThumbColor,
            checkedTrackColor,
            uncheckedThumbColor,
            uncheckedTrackColor,
            disabledCheckedThumbColor,
            disabledCheckedTrackColor,
            disabledUncheckedThumbColor,
            disabledUncheckedTrackColor
        )
}
