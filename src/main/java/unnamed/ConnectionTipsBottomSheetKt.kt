package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

@Composable
fun ConnectionTipsBottomSheet(
    onCloseButtonClicked: () -> Unit,
    diffuserModel: DiffuserModel
) {
    // Only PURA_CAR_PRO gets its own tips list. Every other model falls back to the car v1 tips.
    val tipsRes = if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
        TR.car_pro_diffuser_connection_tips
    } else {
        TR.car_v1_diffuser_connection_tips
    }

    // The tips sheet has a single outlined close button, and its text and content description both
    // come from string resources.
    TipsBottomSheet(
        tipsContent = TipsContent(
            title = stringResource(id = SR.car_diffuser_connection_tips_title),
            description = stringResource(id = SR.car_diffuser_connection_tips_description),
            tips = stringArrayResource(id = tipsRes).toList()
        ),
        actionConfig = ActionConfig(
            primaryButtonStyle = ButtonStyle.OUTLINED_BUTTON,
            primaryButtonHorizontalPadding = DimenResIds.padding_48,
            primaryActionItem = ActionItem(
                buttonText = stringResource(id = R.string.global_close),
                onClick = onCloseButtonClicked,
                contentDescription = stringResource(id = SR2.cd_global_btn_close)
            )
        )
    )
}
