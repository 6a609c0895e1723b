/*
 * Collects an email address for a password reset and asks the view model to send a reset code to
 * it. AuthForgotPasswordScreen reads two flows from the view model: the screen state, which drives
 * a progress overlay, and the sent email, which opens a confirmation dialog. It stacks the form,
 * the overlay and the dialog in one Box. AuthForgotPasswordContent checks the trimmed input
 * against an email pattern and passes only a matching, non-null value up to
 * sendForgotPasswordCode. Dismissing the dialog first navigates onward with the sent address and
 * then calls resetState on the view model.
 */
package com.daldevio.auth.forgotpassword

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.ResetPasswordEmailScreenEvent
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ScreenStateDefaults
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithLogo
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import kotlinx.coroutines.launch
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.auth.R
import androidx.activity.compose.BackHandler as BackHandlerEffect

/**
 * Renders the screen inside the theme with no-op navigation callbacks for the multi-size preview.
 */
@MultipleScreenSizePreview
@Composable
private fun AuthForgotPasswordPreview() {
    PuraTheme {
        AuthForgotPasswordScreen(onEnterPasswordCode = {}, onBackClick = {})
    }
}

/**
 * The view model defaults to the one Koin provides, so callers supply only the two navigation
 * callbacks: one that receives the email for the code-entry step, and one for leaving the screen.
 */
@Composable
fun AuthForgotPasswordScreen(
    onEnterPasswordCode: (email: String) -> Unit,
    onBackClick: () -> Unit,
    model: AuthForgotPasswordViewModel = koinViewModel()
) {
    // Stats
    AnalyticsScreenLog(
        ResetPasswordEmailScreenEvent(AnalyticsAppFlow.AUTH_FLOW_V2),
        AnalyticsLocal.current
    )

    val focusManager = LocalFocusManager.current
    // The overlay below is shown only while this value equals
    // ScreenStateDefaults.screenStateProgress.
    val screenState = model.screenState.collectAsStateWithLifecycle()
    // Stays null until the view model publishes the address a code was sent to, and the dialog is
    // composed only while it is non-null.
    val sentEmail = model.onConfirmationCodeSent.collectAsStateWithLifecycle()

    // The system back gesture calls onBackClick directly, unlike the top bar back button below,
    // which calls model.logout() first.
    BackHandlerEffect {
        onBackClick()
    }

    // Gives the Scaffold content the combined IME and safe-drawing insets, while the Scaffold
    // modifier separately pads for the IME.
    val insets = WindowInsets.ime.union(WindowInsets.safeDrawing)

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = insets
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
        ) {
            // Focus is cleared before the request starts, so the text field is no longer focused
            // while the request is sent.
            AuthForgotPasswordContent(
                onSendCodeClick = {
                    focusManager.clearFocus()
                    model.sendForgotPasswordCode(it)
                },
                onBackClick = {
                    model.logout()
                    onBackClick()
                }
            )

            // Declared after the form inside the same Box, so when visible it is drawn over the
            // form and fills the whole area.
            AnimatedVisibility(
                visible = screenState.value == ScreenStateDefaults.screenStateProgress,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.fillMaxSize(),
                    color = PuraTheme.colors.buttonFilled
                )
            }

            // The local copy lets the compiler smart-cast to String, and the onDismiss lambda
            // captures the address as it was at this composition.
            val emailSent = sentEmail.value
            if (emailSent != null) {
                // onEnterPasswordCode receives the email before model.resetState() runs, so
                // navigation uses the captured address rather than reading the flow again.
                ResetPasswordEmailSentDialog(
                    email = emailSent,
                    onDismiss = {
                        onEnterPasswordCode(emailSent)
                        model.resetState()
                    }
                )
            }
        }

        // View model messages
        ViewModelMessageHandler(model)
    }
}

@Composable
fun ResetPasswordEmailSentDialog(
    email: String,
    onDismiss: () -> Unit
) {
    // Only the confirm button is shown, and both that button and a dismiss request call onDismiss,
    // so either path leads to code entry. The message string is formatted with the email address.
    CustomDialogWithIcon(
        title = stringResource(id = R.string.reset_password_email_sent_dialog_title),
        message = stringResource(id = R.string.reset_password_email_sent_dialog_message, email),
        iconRes = R.drawable.ic_mail_sent,
        outlinedButtonDetails = null,
        confirmButtonDetails = ButtonDetails(stringResource(id = R.string.global_continue), onDismiss),
        dismissButtonDetails = null,
        onDismissRequest = onDismiss,
    )
}

@Composable
private fun AuthForgotPasswordContent(
    onSendCodeClick: (email: String) -> Unit,
    onBackClick: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    // Email
    val emailState = rememberValiTextInputState(automaticValidationEnabled = false)

    // Shared by the keyboard Done action and the Send button. It runs in the composition's
    // coroutine scope, clears focus, validates, and forwards the value only when validation passes
    // and the value is non-null.
    val validateEmail: () -> Unit = {
        coroutineScope.launch {
            focusManager.clearFocus()
            if (emailState.validate()) {
                emailState.value?.let { onSendCodeClick(it) }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TopNavigationBarWithLogo(
            onBackButtonClicked = onBackClick
        )

        // weight(1f) gives this scrolling column the height the top bar and the Send button leave
        // free, so the button stays at the bottom while the form scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingNormal)
                    .align(Alignment.Start),
                text = stringResource(id = R.string.reset_password_header),
                style = PuraTheme.typography.headerSmall
            )

            // Scales the gap above the image with the screen height. For example, an 800dp tall
            // screen gets a 100dp spacer.
            val height = LocalConfiguration.current.screenHeightDp.dp / 8

            Spacer(Modifier.height(height))

            Image(
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingNormal),
                painter = painterResource(R.drawable.ic_key_and_lock),
                contentDescription = stringResource(id = R.string.cd_verification_code_icon)
            )

            Text(
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingXlarge),
                text = stringResource(id = R.string.reset_password_reset_email_instructions),
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center
            )

            // The description is read here because stringResource is composable and cannot be
            // called inside the non-composable semantics block.
            val emailContentDescription = stringResource(id = R.string.cd_email_input_field)

            ValiOutlinedTextInput(
                modifier = Modifier
                    .semantics {
                        contentDescription = emailContentDescription
                    },
                state = emailState,
                onValueChange = { newValue ->
                    emailState.value = newValue.trim()
                },
                options = KeyboardOptions(
                    keyboardType = KeyboardType.Email
                ),
                actions = KeyboardActions(onDone = {
                    validateEmail()
                }),
                singleLine = true,
                placeholder = {
                    Text(text = stringResource(R.string.sample_email))
                },
                validators = listOf(
                    ValiTextValidator(
                        stringResource(R.string.error_invalid_email)
                    ) {
                        Regex("^[_A-Za-z0-9-+]+(\\.[_+A-Za-z0-9-]+)*@[A-Za-z0-9-]" + "+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
                            .matches(it)
                    }
                )
            )
        }

        // Sits outside the scrolling column, so it stays visible, and it runs the same
        // validateEmail path as the keyboard Done action.
        FilledButton(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = PuraTheme.globalDimens.paddingLarge),
            size = ButtonSize.Large(),
            horizontalPadding = PuraTheme.globalDimens.paddingNone,
            onClick = validateEmail
        ) {
            Text(stringResource(id = R.string.global_send))
        }
    }
}
