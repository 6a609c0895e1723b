/*
 * Holds the sign-in screen's composable slot lambdas as object properties, so each one is created
 * once and reused across recompositions. They supply a small progress indicator, the underlined
 * forgot-password button text, and text labels for the email field and the sign-in button.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object SignInScreenComposables {

    /**
     * The AnimatedVisibilityScope receiver lets this lambda be passed directly as
     * animated-visibility content.
     */
    val progressBarLambda: @Composable() (AnimatedVisibilityScope.() -> Unit) = {
        ProgressPlaceholder(
            thicknessResource = R.dimen.progress_bar_thickness_medium,
            sizeResource = R.dimen.progress_bar_size_xxsmall
        )
    }

    val forgotPasswordLambda: @Composable() (ButtonScope.() -> Unit) = {
        UnderlinedButtonTextNew(
            stringResource(R.string.sign_in_forgot_password)
        )
    }

    val emailLabelLambda: @Composable() (() -> Unit) = {
        TextComposable(
            text = stringResource(R.string.form_email)
        )
    }

    val signInLabelLambda: @Composable() (ButtonScope.() -> Unit) = {
        TextComposable(
            text = stringResource(R.string.sign_in_sign_in)
        )
    }
}
