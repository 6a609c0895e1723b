package unnamed

import androidx.compose.runtime.Composable

/**
 * Equality, hashing and toString all cover these eight colors, so adding a color means updating
 * all three.
 */
internal class DefaultSliderColors(
    /** Represents the color used for the slider's thumb. */
    private val thumbColor: ColorValue,
    /** Represents the color used for the slider's track. */
    private val trackColor: ColorValue,
    /** Represents the color used for the slider's progress track. */
    private val progressTrackColor: ColorValue,
    /** Represents the color used for the slider's error track. */
    private val errorTrackColor: ColorValue,
    /** Represents the color used for the slider's thumb when disabled. */
    private val disabledThumbColor: ColorValue,
    /** Represents the color used for the slider's track when disabled. */
    private val disabledTrackColor: ColorValue,
    /** Represents the color used for the slider's progress track when disabled. */
    private val disabledProgressTrackColor: ColorValue,
    /** Represents the color used for the slider's error track when disabled. */
    private val disabledErrorTrackColor: ColorValue
) : RangeSliderColors {
    /**
     * Represents the color used for the slider's thumb, depending on [enabled].
     *
     * @param enabled whether the slider is enabled or not
     */
    @Composable
    override fun thumbColor(enabled: Boolean): ValueState<ColorValue> {
        // enabled selects the normal color and disabled selects its counterpart. The other three
        // getters follow the same rule.
        return rememberUpdatedValue(
            if (enabled) {
                thumbColor
            } else {
                disabledThumbColor
            }
        )
    }

    /**
     * Represents the color used for the slider's track, depending on [enabled].
     *
     * @param enabled whether the slider is enabled or not
     */
    @Composable
    override fun trackColor(enabled: Boolean): ValueState<ColorValue> {
        return rememberUpdatedValue(
            if (enabled) {
                trackColor
            } else {
                disabledTrackColor
            }
        )
    }

    /**
     * Represents the color used for the slider's error track, depending on [enabled].
     *
     * @param enabled whether the slider is enabled or not
     */
    @Composable
    override fun errorTrackColor(enabled: Boolean): ValueState<ColorValue> {
        return rememberUpdatedValue(
            if (enabled) {
                errorTrackColor
            } else {
                disabledErrorTrackColor
            }
        )
    }

    /**
     * Represents the color used for the slider's in progress track, depending on [enabled].
     *
     * @param enabled whether the slider is enabled or not
     */
    @Composable
    override fun progressTrackColor(enabled: Boolean): ValueState<ColorValue> {
        return rememberUpdatedValue(
            if (enabled) {
                progressTrackColor
            } else {
                disabledProgressTrackColor
            }
        )
    }

    /**
     * Two instances are equal only when all eight colors match pairwise. This must agree with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // No other RangeSliderColors implementation ever equals this one, even if its colors
        // match.
        if (other !is DefaultSliderColors) {
            return false
        }
        if (thumbColor != other.thumbColor) {
            return false
        }
        if (trackColor != other.trackColor) {
            return false
        }
        if (progressTrackColor != other.progressTrackColor) {
            return false
        }
        if (errorTrackColor != other.errorTrackColor) {
            return false
        }
        if (disabledThumbColor != other.disabledThumbColor) {
            return false
        }
        if (disabledTrackColor != other.disabledTrackColor) {
            return false
        }
        if (disabledProgressTrackColor != other.disabledProgressTrackColor) {
            return false
        }
        if (disabledErrorTrackColor != other.disabledErrorTrackColor) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // The hashes are folded with multiplier 31 in field order. For example, with thumb hash a
        // and track hash b the result so far is 31*a + b.
        var result = thumbColor.hashCode()
        result = 31 * result + trackColor.hashCode()
        result = 31 * result + progressTrackColor.hashCode()
        result = 31 * result + errorTrackColor.hashCode()
        result = 31 * result + disabledThumbColor.hashCode()
        result = 31 * result + disabledTrackColor.hashCode()
        result = 31 * result + disabledProgressTrackColor.hashCode()
        result = 31 * result + disabledErrorTrackColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultPuraSliderColors(" +
                "thumbColor=${thumbColor}, " +
                "trackColor=${trackColor}, " +
                "progressTrackColor=${progressTrackColor}, " +
                "errorTrackColor=${errorTrackColor}, "+
                "disabledThumbColor=${disabledThumbColor}, " +
                "disabledTrackColor=${disabledTrackColor}, " +
                "disabledProgressTrackColor=${disabledProgressTrackColor}, " +
                "disableErrorTrackColor=${disabledErrorTrackColor})"
    }
}
