/*
 * Keeps one shared composable lambda that renders a ButtonText labelled with the global okay
 * string, for reuse as row button content.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.designsystem.components.ButtonText

object NewFragranceDialogSingletons {
    val lambda: @Composable RowScope.() -> Unit = {
        ButtonText(
            text = stringResource(R.string.global_okay),
        )
    }
}
