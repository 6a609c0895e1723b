/*
 * Builds the password-reset email screen. AuthForgotPasswordScreen collects the view model's UI
 * state and pending email, and wraps AuthForgotPasswordContent, where the user types an address
 * that is checked against a regex. Submitting with the keyboard's Done action or the button clears
 * focus and calls sendForgotPassword. A loading overlay fades in while the state is Loading. Once
 * the view model exposes an email, a dialog confirms it was sent, and dismissing it navigates
 * onward and clears that email.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ResetPasswordEmailScreenEvent
import com.daldevio.base.R
import kotlin.text.Regex

@Composable
private fun AuthForgotPasswordContent(
    onEnterPasswordCode: (email: String) -> Unit, onBackClick: () -> Unit
) {

    // One field state is shared by the input, the Done action and the button, so all three see the
    // same text and validity.
    val emailState = rememberTextFieldState()

    // Define spacing variables
    val horizontalPadding = AppTheme.spacing.horizontalPadding
    val verticalSpacing = AppTheme.spacing.verticalSpacing
    val largeVerticalSpacing = AppTheme.spacing.largeVerticalSpacing
    val buttonHeight = AppTheme.spacing.buttonHeight

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        TopNavigationBarWithLogo(
            onBackClick = onBackClick,
        )

        // Using weight with fill = false lets this column shrink to its content but never take
        // more than the space left. If the content is taller, it scrolls here, so the Continue
        // button below stays on screen.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(horizontal = horizontalPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.reset_password_header),
                style = AppTheme.typography.heading,
                modifier = Modifier
                    .padding(top = verticalSpacing)
                    .align(Alignment.Start)
            )

            // Pushes the icon down by an eighth of the screen height
            Spacer(modifier = Modifier.height(LocalConfiguration.current.screenHeightDp.dp / 8))

            Image(
                painter = painterResource(DrawableIds.ic_key_and_lock),
                contentDescription = stringResource(R.string.cd_verification_code_icon),
                modifier = Modifier.padding(bottom = verticalSpacing)
            )

            Text(
                text = stringResource(R.string.reset_password_reset_email_instructions),
                style = AppTheme.typography.body,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = largeVerticalSpacing),
            )

            val a11yEmailText = stringResource(R.string.cd_email_input_field)
            ValiTextInput(
                modifier = Modifier.semantics {
                    // The string is read into a local first because stringResource is composable
                    // and cannot be called inside the non-composable semantics block.
                    contentDescription = a11yEmailText
                }, state = emailState,
                validators = listOf(
                    ValiTextValidator(
                        invalidErrorMessage = stringResource(R.string.error_invalid_email),
                        isValid = {
                            Regex("^[_A-Za-z0-9-+]+(\\.[_+A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
                                .matches(it)
                        })
                ),
                label = { Text(text = stringResource(R.string.email_address)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                keyboardActions = KeyboardActions(onDone = {
                    emailState.getNameOrNull()?.let { onEnterPasswordCode(it) }
                }),
                singleLine = true,
            )
        }

        // The button stays disabled until the field reports it is valid. Its click takes the same
        // path as the keyboard's Done action, calling the callback only when getNameOrNull returns
        // non-null.
        ButtonComposable(
            onClick = { emailState.getNameOrNull()?.let { onEnterPasswordCode(it) } },
            style = ButtonSize.LARGE,
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .padding(bottom = horizontalPadding),
            height = buttonHeight,
            enabled = emailState.isValid,
        ) {
            Text(text = stringResource(R.string.global_continue))
        }
    }
}

@Composable
fun AuthForgotPasswordScreen(
    onEnterPasswordCode: (email: String) -> Unit,
    onBackClick: () -> Unit,
    viewModel: ForgotPasswordViewModel,
) {

    AnalyticsScreenLog(
        screenEvent = ResetPasswordEmailScreenEvent(),
        lifecycleOwner = LocalLifecycleOwner.current,
    )

    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so values
    // read here come only from when it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val emailState by viewModel.email.collectAsStateWithLifecycle()
    val localFocusManager = LocalFocusManager.current

    Scaffold { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
            // The callback given to the content does not navigate. It hides the keyboard by
            // clearing focus and starts the request, and navigation waits for the sent dialog.
            // Back calls resetAuth before leaving.
            AuthForgotPasswordContent(onEnterPasswordCode = {
                localFocusManager.clearFocus()
                viewModel.sendForgotPassword(it)
            }, onBackClick = { viewModel.resetAuth(); onBackClick() })

            // The overlay is declared after the content inside the Box, so it draws on top and
            // covers the form while loading.
            AnimatedVisibility(
                visible = state == ScreenState.Loading,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ForgotPasswordLoadingScreen()
            }

            // The dialog shows for as long as the email is non-null. Dismissing it navigates with
            // the outer onEnterPasswordCode and then calls clearEmail, so the dialog does not show
            // again on the next recomposition.
            emailState?.let {
                ResetPasswordEmailSentDialog(
                    it,
                    onDismiss = { onEnterPasswordCode(it); viewModel.clearEmail() }
                )
            }
        }
    }
}

@Composable
fun ResetPasswordEmailSentDialog(
    email: String,
    onDismiss: () -> Unit,
) {
    // The primary button and dismissal share onDismiss, so either one leads to the code-entry
    // step.
    CustomDialogWithIcon(
        title = stringResource(R.string.reset_password_email_sent_dialog_title),
        text = stringResource(R.string.reset_password_email_sent_dialog_message, email),
        icon = DrawableIds.ic_mail_sent,
        iconContentDescription = null,
        onDismiss = onDismiss,
        primaryButton = ButtonConfig(
            text = stringResource(R.string.global_continue), onClick = onDismiss
        ),
        secondaryButton = null,
    )
}
