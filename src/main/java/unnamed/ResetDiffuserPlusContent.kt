/*
 * Shows the reset instructions for the plus diffuser by filling a ResetButtonScreenTemplate with a
 * header, a body and step strings chosen by factoryReset. A factory reset gets four steps and no
 * secondary button, and a soft reset gets two steps and the caller's secondary button, which may
 * itself be null.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.utility.ButtonDetails as ButtonConfig

@Composable
fun ResetDiffuserPlusContent(
    factoryReset: Boolean,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    onBackClick: () -> Unit
) {
    val header =
        if (factoryReset) stringResource(id = R.string.factory_reset_diffuser_header) else stringResource(
            id = R.string.soft_reset_diffuser_header
        )
    val body =
        if (factoryReset) stringResource(id = R.string.factory_reset_diffuser_body) else stringResource(
            id = R.string.soft_reset_diffuser_body
        )
    // remember has no key, so the step list is fixed at first composition. If factoryReset changes
    // while this stays composed, the header and body switch but the steps stay the same.
    val steps = remember {
        if (factoryReset) {
            mutableStateListOf(
                R.string.factory_reset_plus_diffuser_step_1,
                R.string.factory_reset_plus_diffuser_step_2,
                R.string.factory_reset_plus_diffuser_step_3,
                R.string.factory_reset_plus_diffuser_step_4
            )
        } else {
            mutableStateListOf(
                R.string.soft_reset_plus_diffuser_step_1,
                R.string.soft_reset_plus_diffuser_step_2
            )
        }
    }

    ResetButtonScreenTemplate(
        image = {
            ResetButtonPlusImage(
                dimensionResource(R.dimen.reset_diffuser_plus_img_height),
                Modifier.padding(horizontal = dimensionResource(R.dimen.padding_large))
            )
        },
        header = header,
        description = body,
        tipsRes = steps,
        showDarkTipText = true,
        showSolidPrimaryButton = false,
        primaryButtonDetails = primaryButtonDetails,
        secondaryButtonDetails = if (factoryReset.not()) {
            secondaryButtonDetails
        } else {
            null
        },
        closeButtonOnClick = onBackClick,
    )
}
