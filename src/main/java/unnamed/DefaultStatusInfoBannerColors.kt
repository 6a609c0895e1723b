/*
 * Supplies a status banner's colors: a fixed background, plus a content color that switches to the
 * disabled color when not enabled. Equality, hashing and text form are all built from the three
 * colors, so instances holding the same colors compare equal.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.components.StatusInfoBannerColors
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

@Immutable
class DefaultStatusInfoBannerColors(
  private val backgroundColor: Color,
  private val contentColor: Color,
  private val disabledContentColor: Color,
) : StatusInfoBannerColors {
  @Composable
  override fun backgroundColor(): Color {
    return backgroundColor
  }

  /**
   * rememberUpdatedState keeps one State across recompositions and updates its value when enabled
   * flips, so readers observe the change instead of getting a new object.
   */
  @Composable
  override fun contentColor(enabled: Boolean): State<Color> {
    return rememberUpdatedState(if (enabled) contentColor else disabledContentColor)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DefaultStatusInfoBannerColors) return false

    if (backgroundColor != other.backgroundColor) return false
    if (contentColor != other.contentColor) return false
    if (disabledContentColor != other.disabledContentColor) return false

    return true
  }

  /**
   * Uses the same three colors as equals, combined with the usual multiply-by-31 scheme, keeping
   * hash and equality consistent.
   */
  override fun hashCode(): Int {
    var result = backgroundColor.hashCode()
    result = 31 * result + contentColor.hashCode()
    result = 31 * result + disabledContentColor.hashCode()
    return result
  }

  override fun toString(): String {
    return buildString {
      append("DefaultStatusInfoBannerColors(")
      append("backgroundColor=")
      append(backgroundColor.toString())
      append(", ")
      append("contentColor=")
      append(contentColor.toString())
      append(", ")
      append("disabledContentColor=")
      append(disabledContentColor.toString())
      append(")")
    }
  }
}
