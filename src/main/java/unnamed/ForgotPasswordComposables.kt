/*
 * Holds four fixed composable lambdas for the password reset screen: a loading indicator run in an
 * animated visibility scope, and the input and button labels read from string resources.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object ForgotPasswordComposables {
    val `lambda-1`: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        LoadingIndicator()
    }

    val `lambda-2`: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_password_input_text))
    }

    val `lambda-3`: @Composable (FilledButtonScope.() -> Unit) = {
        Text(stringResource(R.string.reset_password_button_text))
    }

    /**
     * Calls ForgotPasswordFields with value-change and dismiss callbacks that do nothing.
     */
    val `lambda-4`: @Composable () -> Unit = {
        ForgotPasswordFields(
            onValueChange = {},
            onDismiss = {}
        )
    }
}
