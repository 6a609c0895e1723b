/*
 * Holds composable lambdas for the change-password and reset-password screens, created once as
 * object values so each reuse gets the same instance. Three are slot contents for a loading
 * animation, the submit button and the request-new-code button. The rest are previews that draw
 * each screen with no-op callbacks and fresh input field states.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.daldevio.base.R

internal object ComposableSingletonsAuthChangePassword {
    val loadingContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator()
    }

    val submitButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_submit))
    }

    val requestNewCodeButtonContent: @Composable RowScope.() -> Unit = {
        val textStyle = AppTheme.typography.bodyMedium
        val label = buildAnnotatedString {
            // The label is a plain prefix followed by a bold, underlined second resource string.
            append(stringResource(R.string.reset_password_request_new_code))
            // The span style covers only text appended inside this block.
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)) {
                append(stringResource(R.string.reset_password_request_new_code_bold))
            }
        }
        Text(text = label, style = textStyle)
    }

    /**
     * Arguments are positional: three empty callbacks, then three separate field states, in
     * ChangePasswordForm's parameter order.
     */
    val changePasswordFormPreview: @Composable () -> Unit = {
        ChangePasswordForm(
            {},
            {},
            {},
            rememberInputFieldState(),
            rememberInputFieldState(),
            rememberInputFieldState(),
        )
    }

    val passwordChangedPreview: @Composable () -> Unit = {
        PasswordChangedContent({})
    }

    val resetPasswordOptionsPreview: @Composable () -> Unit = {
        ResetPasswordOptionsContent({}, {})
    }

    /**
     * A fixed sample address fills the text that the preview shows.
     */
    val resetCodeSentPreview: @Composable () -> Unit = {
        ResetCodeSentContent("test@mail.example", {})
    }

    val changePasswordConfirmPreview: @Composable () -> Unit = {
        ChangePasswordConfirmContent({}, {})
    }
}
