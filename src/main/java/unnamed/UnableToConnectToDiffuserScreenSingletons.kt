/*
 * Keeps composable lambdas for the unable-to-connect screen in one object, so each lambda is
 * created once and the same instance is passed on every recomposition.
 */
package unnamed

import androidx.compose.foundation.layout.g
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

internal object UnableToConnectToDiffuserScreenSingletons {
    /**
     * Spacer whose modifier comes from g.i applied to Modifier and the theme's item spacing.
     */
    val spacerContent: @Composable ListItemScope.() -> Unit = {
        Spacer(g.i(Modifier, AppTheme.dimensions.itemSpacing))
    }

    val tryAgainButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(CarDiffuserControlStrings.car_diffuser_try_again_button))
    }

    val contactSupportButtonContent: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonText(stringResource(R.string.global_contact_support))
    }

    /**
     * Preview content with a fixed Car Pro name and no-op callbacks, so taps do nothing.
     */
    val carProPreviewContent: @Composable () -> Unit = {
        UnableToConnectToDiffuserScreen(
            diffuserName = "Car Pro",
            diffuserModel = DiffuserModel.PURA_CAR_PRO,
            onTryAgainClick = {},
            onContactSupportClick = {},
            onBackClick = {},
        )
    }

    /**
     * Builds the same screen with the same arguments as carProPreviewContent.
     */
    val carProPreviewAltContent: @Composable () -> Unit = {
        UnableToConnectToDiffuserScreen(
            diffuserName = "Car Pro",
            diffuserModel = DiffuserModel.PURA_CAR_PRO,
            onTryAgainClick = {},
            onContactSupportClick = {},
            onBackClick = {},
        )
    }
}
