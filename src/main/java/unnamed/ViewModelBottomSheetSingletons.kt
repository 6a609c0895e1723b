/*
 * Holds reusable composable lambdas in an object so that callers pass the same instance each time.
 * The set is an empty content, a more-info button label, and two info message sheets with fixed
 * sample text, the second also passing an error label, extra callbacks and a Wi-Fi-off icon.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object ViewModelBottomSheetSingletons {
    val emptyContent: @Composable (() -> Unit) = {}

    val moreInfoButtonContent: @Composable (RowScope.() -> Unit) = {
        ButtonText(text = stringResource(R.string.global_more_info))
    }

    val errorMessageContent: @Composable (() -> Unit) = {
        showInfoMessageSheet("This is some message after error of event",
            {})
    }

    val errorMessageWithActionsContent: @Composable (() -> Unit) = {
        showInfoMessageSheet("This is some message after error of event",
            {},
            {},
            "Error 123",
            "www",
            iconRes = DrawableIds.ic_wifi_off)
    }
}
