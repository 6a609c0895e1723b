/*
 * Builds the reset-diffuser screen, choosing factory-reset or soft-reset strings for the header,
 * body and checklist. It passes them, with the caller's buttons, to ResetButtonScreenTemplate,
 * which shows the tips in dark text. Factory reset lists four steps and soft reset lists three.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.utility.ButtonDetails as ButtonConfig
import com.daldevio.base.R

@Composable
fun ResetDiffuserWallContent(
    isFactoryReset: Boolean,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    onBackClick: () -> Unit
) {
    val headerRes = if (isFactoryReset) {
        R.string.factory_reset_diffuser_header
    } else {
        R.string.soft_reset_diffuser_header
    }
    val bodyRes = if (isFactoryReset) {
        R.string.factory_reset_diffuser_body
    } else {
        R.string.soft_reset_diffuser_body
    }
    // remember has no key, so the list is built only once. If isFactoryReset changes later, the
    // header and body update but the steps stay as first chosen.
    val checklistItems = remember {
        if (isFactoryReset) {
            mutableStateListOf(
                R.string.factory_reset_diffuser_step_1,
                R.string.factory_reset_diffuser_step_2,
                R.string.factory_reset_diffuser_step_3,
                R.string.factory_reset_diffuser_step_4
            )
        } else {
            mutableStateListOf(
                R.string.soft_reset_diffuser_step_1,
                R.string.soft_reset_diffuser_step_2,
                R.string.soft_reset_diffuser_step_3
            )
        }
    }

    // The secondary button is dropped for a factory reset even when the caller supplies one, and
    // the primary button is never drawn solid.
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
