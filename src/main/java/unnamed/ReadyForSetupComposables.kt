package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R

object ReadyForSetupComposables {
    val continueButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(
            text = StringResources3.resolveString(R.string.global_continue),
        )
    }

    /**
     * Shows the select-different-diffuser text with an underline.
     */
    val selectDiffuserButtonContent: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(text = StringResources3.resolveString(StringResourceIds2.select_different_diffuser_btn_text))
    }

    /**
     * Preview sample that pairs a PURA_4 diffuser and passes no-op callbacks, so pressing any
     * button or navigating back does nothing.
     */
    val previewContent: @Composable () -> Unit = {
        ReadyForSetupContent(
            pairedDiffuser = DiffuserModel.PURA_4,
            onConfirmSetupDeviceButtonPressed = {},
            onGoToSettingsButtonPressed = {},
            onSelectDiffuserButtonPressed = {},
            onNavBarBackPressed = {},
        )
    }
}
