/*
 * Holds reusable composable lambdas for the terms and conditions flow: an accept label and an
 * underlined cancel label, both drawn inside a FilledButtonScope, and a ready-made
 * TermsAndConditionsDialog.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object TermsAndConditionsComposables {
    val acceptTermsButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(text = stringResource(id = R.string.dialog_terms_and_conditions_accept))
    }

    val cancelTermsButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonText(text = stringResource(id = R.string.global_cancel))
    }

    val termsDialog: @Composable () -> Unit = {
        TermsAndConditionsDialog(
            onAcceptClick = {},
            onOpenTermsAndConditions = {},
            onDismiss = {}
        )
    }
}
