/*
 * Holds composable lambdas for the diffuser setup-complete screen, created once and reused. They
 * are the done button label and two icon variants built with DiffuserSetupCompleteContent.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object DiffuserSetupCompleteSingletons {
    val doneButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_done))
    }

    val containerIcon: @Composable () -> Unit = {
        DiffuserSetupCompleteContent(
            iconId = DrawableIds2.ic_diffuser_front_v4,
        ) {
        }
    }
    /**
     * Uses the mini drawable with its own bottom space and bias values, and an empty trailing
     * content lambda like containerIcon.
     */
    val miniContainerIcon: @Composable () -> Unit = {
        DiffuserSetupCompleteContent(
            iconId = DrawableIds.ic_diffuser_mini,
            iconAdditionalBottomSpace = 1.2f,
            verticalBiasShift = 0.9f,
        ) {
        }
    }
}
