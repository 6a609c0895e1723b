/*
 * Renders ConfirmFragranceContent with fixed sample values: a named fragrance, the first diffuser
 * bay and fixed text, plus three click callbacks whose handlers do nothing.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

internal object UnknownFragrancePreview {
    @Composable
    fun Content() {
        val fragrance = EmojiString("Living Room")
        val type = DiffuserBayType.FIRST_BAY
        // Arguments are positional, so they must follow ConfirmFragranceContent's parameter order;
        // the flag sits between the second and third callbacks.
        ConfirmFragranceContent(
            fragrance, type, "", "Eden", "Taft",
            { onPrimaryClick() }, { onSecondaryClick() }, true,
            { onTertiaryClick() }
        )
    }

    private fun onPrimaryClick() {
    }

    private fun onSecondaryClick() {
    }

    private fun onTertiaryClick() {
    }
}
