package com.daldevio.designsystem.components.slider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Represents the colors used by a [PuraSlider] and its parts in different states.
 *
 * @param thumbColor the thumb color of this [DefaultPuraSliderColors] when enabled
 * @param trackColor the track color of this [DefaultPuraSliderColors] when enabled
 * @param progressTrackColor the active track color of this [DefaultPuraSliderColors] when enabled
 * @param errorTrackColor the error track color of this [DefaultPuraSliderColors] when enabled
 * @param disabledThumbColor the thumb color of this [DefaultPuraSliderColors] when disabled
 * @param disabledTrackColor the track color of this [DefaultPuraSliderColors] when disabled
 * @param disabledProgressTrackColor the active track color of this [DefaultPuraSliderColors] when disabled
 * @param disableErrorTrackColor the error track color of this [DefaultPuraSliderColors] when disabled
 */
@Immutable
class DefaultPuraSliderColors(
    val thumbColor: Color,
    val trackColor: Color,
    val progressTrackColor: Color,
    val errorTrackColor: Color,
    val disabledThumbColor: Color,
    val disabledTrackColor: Color,
    val disabledProgressTrackColor: Color,
    val disableErrorTrackColor: Color,
) : PuraSliderColors {

    /**
     * Returns a copy of this DefaultPuraSliderColors optionally overriding some of the values.
     */
    fun copy(
        thumbColor: Color = this.thumbColor,
        trackColor: Color = this.trackColor,
        progressTrackColor: Color = this.progressTrackColor,
        errorTrackColor: Color = this.errorTrackColor,
        disabledThumbColor: Color = this.disabledThumbColor,
        disabledTrackColor: Color = this.disabledTrackColor,
        disabledProgressTrackColor: Color = this.disabledProgressTrackColor,
        disableErrorTrackColor: Color = this.disableErrorTrackColor,
    ): DefaultPuraSliderColors = DefaultPuraSliderColors(
        thumbColor,
        trackColor,
        progressTrackColor,
        errorTrackColor,
        disabledThumbColor,
        disabledTrackColor,
        disabledProgressTrackColor,
        disableErrorTrackColor,
    )

    /**
     * Each getter wraps the chosen color in rememberUpdatedState, so callers keep one State
     * instance across recompositions and only its value changes when enabled or the colors change.
     */
    @Composable
    override fun thumbColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(if (enabled) thumbColor else disabledThumbColor)
    }

    @Composable
    override fun trackColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(if (enabled) trackColor else disabledTrackColor)
    }

    @Composable
    override fun progressTrackColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(if (enabled) progressTrackColor else disabledProgressTrackColor)
    }

    @Composable
    override fun errorTrackColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(if (enabled) errorTrackColor else disableErrorTrackColor)
    }

    /**
     * Compares all eight colors. equals, hashCode, copy and toString list the same fields, so a
     * new color has to be added to all four.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The check is on the concrete class, so another PuraSliderColors implementation with
        // identical colors is never equal to this one.
        if (other !is DefaultPuraSliderColors) return false

        if (thumbColor != other.thumbColor) return false
        if (trackColor != other.trackColor) return false
        if (progressTrackColor != other.progressTrackColor) return false
        if (errorTrackColor != other.errorTrackColor) return false
        if (disabledThumbColor != other.disabledThumbColor) return false
        if (disabledTrackColor != other.disabledTrackColor) return false
        if (disabledProgressTrackColor != other.disabledProgressTrackColor) return false
        if (disableErrorTrackColor != other.disableErrorTrackColor) return false

        return true
    }

    /**
     * Folds the same eight fields that equals compares, using the usual 31 multiplier, so equal
     * instances always produce equal hash codes.
     */
    override fun hashCode(): Int {
        var result = thumbColor.hashCode()

        result = 31 * result + trackColor.hashCode()
        result = 31 * result + progressTrackColor.hashCode()
        result = 31 * result + errorTrackColor.hashCode()
        result = 31 * result + disabledThumbColor.hashCode()
        result = 31 * result + disabledTrackColor.hashCode()
        result = 31 * result + disabledProgressTrackColor.hashCode()
        result = 31 * result + disableErrorTrackColor.hashCode()

        return result
    }

    override fun toString(): String {
        return "DefaultPuraSliderColors(" +
                "thumbColor=$thumbColor, " +
                "trackColor=$trackColor, " +
                "progressTrackColor=$progressTrackColor, " +
                "errorTrackColor=$errorTrackColor, " +
                "disabledThumbColor=$disabledThumbColor, " +
                "disabledTrackColor=$disabledTrackColor, " +
                "disabledProgressTrackColor=$disabledProgressTrackColor, " +
                "disableErrorTrackColor=$disableErrorTrackColor" +
                ")"
    }
}
