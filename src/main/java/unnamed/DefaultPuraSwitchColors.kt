/*
 * Supplies the Material SwitchColors for a switch. The thumb and the track each get one of four
 * constructor colors, chosen from the enabled and checked flags. Each choice is wrapped in
 * remembered State so Compose can read it during composition. Value-based equals and hashCode over
 * all eight colors let two instances built from the same colors compare equal.
 */
package unnamed

import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

@Immutable
internal class DefaultPuraSwitchColors(
    private val checkedThumbColor: Color,
    private val checkedTrackColor: Color,
    private val disabledCheckedThumbColor: Color,
    private val uncheckedTrackColor: Color,
    private val disabledThumbColor: Color,
    private val disabledUncheckedTrackColor: Color,
    private val uncheckedThumbColor: Color,
    private val disabledUncheckedThumbColor: Color,
) : SwitchColors {
    /**
     * Represents the thumb color used in the switch for its different states.
     *
     * @param enabled whether the component is enabled or disabled
     * @param checked whether the component is checked or unchecked
     */
    @Composable
    override fun thumbColor(enabled: Boolean, checked: Boolean): State<Color> {
        // Picks the color for the current enabled and checked pair. There are four possible
        // results, one for each combination.
        val target =
            if (enabled) {
                if (checked) checkedThumbColor else disabledCheckedThumbColor
            } else {
                if (checked) disabledThumbColor else uncheckedThumbColor
            }

        // rememberUpdatedState keeps the same State object across recompositions and only updates
        // its value. Readers see the new color without a new State being created.
        return rememberUpdatedState(target)
    }

    /**
     * Represents the track color used in the switch for its different states.
     *
     * @param enabled whether the component is enabled or disabled
     * @param checked whether the component is checked or unchecked
     */
    @Composable
    override fun trackColor(enabled: Boolean, checked: Boolean): State<Color> {
        // Like thumbColor, picks the track color from the same four enabled and checked
        // combinations.
        val target =
            if (enabled) {
                if (checked) checkedTrackColor else uncheckedTrackColor
            } else {
                if (checked) disabledUncheckedTrackColor else disabledUncheckedThumbColor
            }

        return rememberUpdatedState(target)
    }

    /**
     * Two instances are equal only if all eight colors match. A subclass instance is still
     * accepted by the is check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultPuraSwitchColors) return false

        if (checkedThumbColor != other.checkedThumbColor) return false
        if (checkedTrackColor != other.checkedTrackColor) return false
        if (disabledCheckedThumbColor != other.disabledCheckedThumbColor) return false
        if (uncheckedTrackColor != other.uncheckedTrackColor) return false
        if (disabledThumbColor != other.disabledThumbColor) return false
        if (disabledUncheckedTrackColor != other.disabledUncheckedTrackColor) return false
        if (uncheckedThumbColor != other.uncheckedThumbColor) return false
        if (disabledUncheckedThumbColor != other.disabledUncheckedThumbColor) return false
        return true
    }

    /**
     * Mixes the same eight colors in the same order, multiplying by 31 at each step, so equal
     * instances always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = checkedThumbColor.hashCode()
        result = 31 * result + checkedTrackColor.hashCode()
        result = 31 * result + disabledCheckedThumbColor.hashCode()
        result = 31 * result + uncheckedTrackColor.hashCode()
        result = 31 * result + disabledThumbColor.hashCode()
        result = 31 * result + disabledUncheckedTrackColor.hashCode()
        result = 31 * result + uncheckedThumbColor.hashCode()
        result = 31 * result + disabledUncheckedThumbColor.hashCode()
        return result
    }
}
