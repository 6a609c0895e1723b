package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object DevicePlugInWallSingletons {

    val buttonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_continue))
    }

    /**
     * All callbacks are no-ops and the inputs are fixed, so this renders the wall for PURA_3
     * outside the reset flow.
     */
    val screenContent: @Composable () -> Unit = {
        DevicePlugInWallScreen(
            onContinueClick = {},
            onNeedHelpClick = {},
            onWhereIsTheResetButtonClick = {},
            onCloseButtonClick = {},
            isResetFlow = false,
            diffuserModel = DiffuserModel.PURA_3
        )
    }

}
