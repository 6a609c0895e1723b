/*
 * Supplies three composable slot lambdas for a reset guide: an image slot and a numbered steps
 * slot that run in TipsTemplateScope, and a button slot that shows BreathingBlueIssuePlusScreen.
 * The slots are stored as values so a template can invoke them. The step texts come from string
 * resources, and each step is drawn by TipText with white and black colors.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

object BreathingBlueIssuePlusComposables {
    /**
     * Centers the diffuser image in a full-width box inset by the theme's horizontal screen
     * padding, and ContentScale.Fit keeps its aspect ratio.
     */
    val tipsTemplateSlot: @Composable TipsTemplateScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(horizontal = AppTheme.dimensions.screenHorizontalPadding), contentAlignment = Alignment.TopCenter) {
            Image(painterResource(DrawableIds.ic_diffuser_reset_plus), stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image), Modifier.align(Alignment.Center), contentScale = ContentScale.Fit)
        }
    }
    /**
     * The label for each step is formatted from its position, so index 0 shows 1 and index 2 shows
     * 3.
     */
    val stepsListSlot: @Composable TipsTemplateScope.() -> Unit = {
        // Step numbers shown to the user start at 1
        arrayOf(
            stringResource(R.string.reset_plus_diffuser_step_1),
            stringResource(R.string.reset_plus_diffuser_step_2),
            stringResource(R.string.reset_plus_diffuser_step_3)
        ).mapIndexed { index, step ->
            TipText(stringResource(R.string.wifi_setup_tip_number_text, index + 1), step, Modifier.fillMaxWidth(), colorResource(R.color.white), colorResource(R.color.black))
        }
    }
    /**
     * Composes the screen with an empty lambda for each of its two arguments.
     */
    val resetButtonSlot: @Composable () -> Unit = {
        BreathingBlueIssuePlusScreen({}, {})
    }
}
