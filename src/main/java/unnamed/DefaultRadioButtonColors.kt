/*
 * Maps a radio button's enabled and selected flags to a color state, and gives the class value
 * equality over its three colors.
 */
package unnamed

import androidx.compose.runtime.Composable

/**
 * ラジオボタンの有効・選択状態ごとの色。
 *
 * @param selectedColor 有効かつ選択状態の色。
 * @param unselectedColor 有効かつ未選択状態の色。
 * @param disabledColor 無効状態の色。
 */
public class DefaultRadioButtonColors(
    public val selectedColor: Color,
    public val unselectedColor: Color,
    public val disabledColor: Color,
) : RadioColorsProvider {

    @Composable
    override fun radioColor(
        enabled: Boolean,
        selected: Boolean
    ): State<Color> {
        // A disabled button always gets disabledColor: enabled=false with selected=true still
        // yields disabledColor. Only enabled and selected together yield selectedColor.
        val targetValue = when {
            !enabled -> disabledColor
            !selected -> unselectedColor
            else -> selectedColor
        }
        // 有効時のみ色の変化をアニメーションさせる
        return if (enabled) {
            animateColorAsState(targetValue, tween(durationMillis = 100))
        } else {
            // Returns a plain remembered State so callers get the same State<Color> type whether
            // or not the color is animated.
            rememberUpdatedState(targetValue)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null -> false
            // The classes must match exactly, so a subclass holding the same three colors is not
            // equal.
            DefaultRadioButtonColors::class.java != other.javaClass -> false
            selectedColor != (other as DefaultRadioButtonColors).selectedColor -> false
            unselectedColor != other.unselectedColor -> false
            disabledColor != other.disabledColor -> false
            else -> true
        }
    }

    /**
     * Hashes the same three fields that equals compares, so equal instances always hash equally.
     */
    override fun hashCode(): Int {
        var result = selectedColor.hashCode()
        result = 31 * result + unselectedColor.hashCode()
        result = 31 * result + disabledColor.hashCode()
        return result
    }
}
