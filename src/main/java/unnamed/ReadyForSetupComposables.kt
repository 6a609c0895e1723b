/*
 * Holds reusable composable lambdas for the ready-for-setup screen. Two give RowScope button
 * content, continue text and an underlined select-different-diffuser text. The third previews
 * ReadyForSetupContent for DiffuserModel.PURA_4 with every callback a no-op.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew

object ReadyForSetupComposables {
    /**
     * Each val holds one lambda created once with the object, so callers share the same instance.
     */
    val continueButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(
            text = stringResource(R.string.global_continue),
        )
    }

    val selectDiffuserButtonContent: @Composable RowScope.() -> Unit = {
        UnderlinedButtonTextNew(text = stringResource(R.string.select_different_diffuser_btn_text))
    }

    val previewContent: @Composable () -> Unit = {
        ReadyForSetupContent(
            deviceType = DiffuserModel.PURA_4,
            onContinueButtonClicked = {},
            onFinishClicked = {},
            onBackButtonClicked = {},
            onLeaveOnboarding = {},
        )
    }
}
