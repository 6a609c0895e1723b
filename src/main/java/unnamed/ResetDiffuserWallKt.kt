package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.utility.ButtonDetails as ButtonConfig
import com.daldevio.base.R.string as ConnectBleLayoutIds

@Composable
fun ResetDiffuserWallContent(
    isFactoryReset: Boolean,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    onBackClick: () -> Unit
) {
    val headerRes = if (isFactoryReset) {
        ConnectBleLayoutIds.factory_reset_diffuser_header
    } else {
        ConnectBleLayoutIds.soft_reset_diffuser_header
    }
    val bodyRes = if (isFactoryReset) {
        ConnectBleLayoutIds.factory_reset_diffuser_body
    } else {
        ConnectBleLayoutIds.soft_reset_diffuser_body
    }
    // Remembered with no key, so the checklist is chosen on first composition and kept even if
    // isFactoryReset changes later. Factory reset lists four steps and soft reset lists three.
    val checklistItems = remember {
        if (isFactoryReset) {
            mutableStateListOf(
                ConnectBleLayoutIds.factory_reset_diffuser_step_1,
                ConnectBleLayoutIds.factory_reset_diffuser_step_2,
                ConnectBleLayoutIds.factory_reset_diffuser_step_3,
                ConnectBleLayoutIds.factory_reset_diffuser_step_4
            )
        } else {
            mutableStateListOf(
                ConnectBleLayoutIds.soft_reset_diffuser_step_1,
                ConnectBleLayoutIds.soft_reset_diffuser_step_2,
                ConnectBleLayoutIds.soft_reset_diffuser_step_3
            )
        }
    }

    // The secondary button is dropped for a factory reset, so secondaryButtonDetails is only shown
    // for a soft reset.
    ResetButtonScreenTemplate(
        image = { ResetButtonWallImage() },
        header = stringResource(headerRes),
        description = stringResource(bodyRes),
        tipsRes = checklistItems,
        showDarkTipText = true,
        showSolidPrimaryButton = false,
        primaryButtonDetails = primaryButtonDetails,
        secondaryButtonDetails = if (isFactoryReset) null else secondaryButtonDetails,
        closeButtonOnClick = onBackClick
    )
}
