/*
 * Holds two composable lambdas as singleton values. One renders the save label as button text in a
 * row. The other shows RoomNamePicker with four fixed room entries, null for the following
 * argument and empty handlers for the last three.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.EmojiString

object RoomNamePickerSingletons {
    val lambda1: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(id = R.string.global_save))
    }

    /**
     * Each entry pairs display text wrapped in EmojiString with a lowercase key.
     */
    val lambda2: @Composable () -> Unit = {
        RoomNamePicker(
            listOf(
                DiffuserName(emoji = EmojiString("Bedroom"), name = "bedroom"),
                DiffuserName(emoji = EmojiString("Bathroom"), name = "bathroom"),
                DiffuserName(emoji = EmojiString("Living Room"), name = "living_room"),
                DiffuserName(emoji = EmojiString("Dining Room"), name = "dining_room"),
            ),
            null,
            {},
            {},
            {},
        )
    }
}
