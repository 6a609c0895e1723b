/*
 * Holds composable lambdas as properties of one object, so each lambda is built once when the
 * object initializes and the same instance is reused wherever it is referenced. The
 * receiver-scoped lambdas fit AnimatedVisibility and Row content slots. The unscoped ones give a
 * placeholder and sample previews.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.daldevio.auth.R

// Shared composable lambdas of the verify email screen.
internal object VerifyEmailScreenSingletons {
    val loadingContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator()
    }

    /**
     * The placeholder uses the theme's bodyLarge style, with only its color replaced by the
     * black_alpha_40 resource.
     */
    val inputPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.email_verification_input_text),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = colorResource(R.color.black_alpha_40),
            ),
        )
    }

    val verifyButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(R.string.email_verification_verify))
    }

    // Sample content with no-op callbacks.
    val emailFormSample: @Composable () -> Unit = {
        EmailForm({}, {}, {})
    }

    /**
     * Passes a fixed sample address and an empty trailing lambda.
     */
    val codeResentDialogSample: @Composable () -> Unit = {
        showCodeResentDialog("test@mail.example") {}
    }

    val verificationSuccessfulDialogSample: @Composable () -> Unit = {
        showVerificationSuccessfulDialog {}
    }

    val expiredCodeDialogSample: @Composable () -> Unit = {
        showExpiredCodeDialog({}, {})
    }

    val invalidCodeDialogSample: @Composable () -> Unit = {
        showInvalidCodeDialog({}, {})
    }

    /**
     * The OK label comes from the base module's resources rather than this module's R. It is
     * uppercased by String.uppercase(), which ignores the device locale.
     */
    val okButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(com.daldevio.base.R.string.global_ok).uppercase())
    }

    val confirmationDialogSample: @Composable () -> Unit = {
        showConfirmationDialog {}
    }
}
