package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Held as values in an object so each slot gets the same lambda instance on every recomposition.
 * Strings are resolved at composition time, so they follow the current locale.
 */
object SignInScreenComposables {

    val progressBarLambda: @Composable() (AnimatedVisibilityScope.() -> Unit) = {
        ProgressPlaceholder(
            thicknessResource = DimenRes.progress_bar_thickness_medium,
            sizeResource = DimenRes.progress_bar_size_xxsmall
        )
    }

    val forgotPasswordLambda: @Composable() (ButtonScope.() -> Unit) = {
        UnderlinedButtonTextNew(
            stringResource(StringResourceIds.sign_in_forgot_password)
        )
    }

    val emailLabelLambda: @Composable() (() -> Unit) = {
        TextComposable(
            text = stringResource(StringResourceIds.form_email)
        )
    }

    val signInLabelLambda: @Composable() (ButtonScope.() -> Unit) = {
        TextComposable(
            text = stringResource(StringResourceIds.sign_in_sign_in)
        )
    }
}
