/*
 * Fills the reset-button screen template for a Mini, choosing between factory reset and soft reset
 * texts and steps from one flag. A factory reset shows four steps and no secondary button. A soft
 * reset shows three steps and the caller's secondary button, which may itself be null. The header,
 * body and steps come from the wall diffuser's string resources; only the image is specific to the
 * Mini.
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

/**
 * Reset steps for a Mini: the mini image over the wall diffuser's texts and steps; the secondary button only for a soft reset.
 */
@Composable
fun ResetDiffuserMiniContent(
    isFactoryReset: Boolean,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    onBackClick: () -> Unit
) {
    // remember has no key, so the step list is built from the isFactoryReset value of the first
    // composition and kept after that.
    val steps = remember {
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
    // The dark tip text and non-solid primary button are fixed here. The secondary button is
    // dropped for a factory reset even when the caller passes one.
    ResetButtonScreenTemplate(
        image = {
            ResetButtonMiniImage(
                width = dimensionResource(R.dimen.reset_diffuser_mini_img_height),
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.padding_large),
                    end = dimensionResource(R.dimen.padding_large),
                    bottom = dimensionResource(R.dimen.padding_small)
                )
            )
        },
        header = stringResource(if (isFactoryReset) R.string.factory_reset_diffuser_header else R.string.soft_reset_diffuser_header),
        description = stringResource(if (isFactoryReset) R.string.factory_reset_diffuser_body else R.string.soft_reset_diffuser_body),
        tipsRes = steps,
        showDarkTipText = true,
        showSolidPrimaryButton = false,
        primaryButtonDetails = primaryButtonDetails,
        secondaryButtonDetails = if (isFactoryReset) null else secondaryButtonDetails,
        closeButtonOnClick = onBackClick
    )
}
