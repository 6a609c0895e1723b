/*
 * Shows the reset-password step where the user types an emailed verification code and a new
 * password twice, then hands the data to the view model. AuthChangePasswordScreen collects the
 * view model's screen state and a nullable one-shot event. It draws the form, fades a loading
 * layer over it while the progress state is active, and turns each event into a dialog or a
 * navigation callback. Every dialog action and navigation effect calls viewModel.onEventHandled
 * after its own work. The form holds three input states with automatic validation off, and
 * submitting launches submitChangePasswordForm in a coroutine with those states and the onSubmit
 * callback.
 */
package com.daldevio.auth.changepassword

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ResetPasswordNewPasswordScreenEvent
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.ScreenStateDefaults
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithLogo
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedPasswordInput
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiPasswordInputDefault
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.MultipleScreenSizePreview

import kotlinx.coroutines.launch

import com.daldevio.auth.R
import unnamed.UserChangePasswordData
import com.daldevio.designsystem.components.FullScreenLoading
import androidx.compose.foundation.layout.PaddingValues
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsLogger

/**
 * Entry point: the caller supplies the view model and three navigation callbacks; everything else
 * (loading, dialogs, navigation) is driven by the view model's two flows.
 */
@Composable
fun AuthChangePasswordScreen(
    onLoginSuccessful: () -> Unit,
    onSignInFailure: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: AuthChangePasswordViewModel
) {
    AnalyticsScreenLog(
        screenEvent = ResetPasswordNewPasswordScreenEvent(),
        LocalAnalyticsLogger.current
    )

    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so events
    // emitted in the background are read once the screen returns.
    val screenState by viewModel.screenState.collectAsStateWithLifecycle()
    // A null response means no pending event; any non-null value keeps its dialog or effect
    // composed until the view model changes it.
    val response by viewModel.onChangePasswordEvent.collectAsStateWithLifecycle()

    // Routes the system back gesture through the same onBackClick as the top bar's back arrow, so
    // both paths behave alike.
    BackHandler {
        onBackClick()
    }

    // windowInsetsPadding(WindowInsets.ime) shrinks the content above the soft keyboard, which
    // keeps the submit button and focused field reachable while typing.
    Scaffold(
        containerColor = PuraTheme.colors.background,
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
        ) {
            // Declared first in the Box so the loading overlay and any dialog, declared after it,
            // stack on top of the form.
            AuthChangePasswordContent(
                onBackClick = onBackClick,
                onRequestNewCode = {
                    viewModel.resendCode(isExpired = false)
                },
                onSubmit = viewModel::resetPassword,
            )
            // The overlay is shown only when screenState equals screenStateProgress; any other
            // state fades it out and leaves the form usable.
            AnimatedVisibility(
                visible = screenState == ScreenStateDefaults.screenStateProgress,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                FullScreenLoading()
            }

            // Copying the delegated property into a local is needed for the smart casts below,
            // since Kotlin cannot smart cast a by-delegated property. CodeRenewed and CodeResent
            // both open the same CodeResentDialog with the event's email.
            when (val event = response) {
                null -> {}
                // An expired code asks the view model for a new one with isExpired = true;
                // cancelling only clears the event.
                ChangePasswordEvent.CodeExpired -> CodeExpiredDialog(
                    onRequestNew = {
                        viewModel.resendCode(isExpired = true)
                        viewModel.onEventHandled()
                    },
                    onCancel = {
                        viewModel.onEventHandled()
                    }
                )

                // For an invalid code, requesting a new one passes isExpired = false, the same as
                // the bottom request-new-code button; trying again just clears the event so the
                // user can edit the field.
                ChangePasswordEvent.CodeInvalid -> InvalidCodeDialog(
                    onRequestNew = {
                        viewModel.resendCode(isExpired = false)
                        viewModel.onEventHandled()
                    },
                    onTryAgain = {
                        viewModel.onEventHandled()
                    }
                )

                is ChangePasswordEvent.UnknownError -> UnknownErrorDialog(
                    errorMessage = event.errorMessage,
                    onTryAgain = {
                        viewModel.onEventHandled()
                    }
                )

                is ChangePasswordEvent.CodeRenewed -> CodeResentDialog(
                    email = event.email,
                    onOkay = {
                        viewModel.onEventHandled()
                    }
                )

                is ChangePasswordEvent.CodeResent -> CodeResentDialog(
                    email = event.email,
                    onOkay = {
                        viewModel.onEventHandled()
                    }
                )

                is ChangePasswordEvent.PasswordChanged -> {
                    // Continue signs in with the email and new password carried by the event
                    // itself, not with the current field values, then clears the event.
                    PasswordChangeDialog(
                        onContinue = {
                            viewModel.signIn(event.email, event.newPassword)
                            viewModel.onEventHandled()
                        }
                    )
                }

                ChangePasswordEvent.SignIn -> {
                    // LaunchedEffect(Unit) runs the navigation once when this branch enters
                    // composition; with a constant key it does not rerun on recomposition while
                    // the same event stays pending.
                    LaunchedEffect(Unit) {
                        onLoginSuccessful()
                        viewModel.onEventHandled()
                    }
                }

                // Same one-shot pattern as SignIn, sending the user to the failure path instead.
                ChangePasswordEvent.SignInFailure -> LaunchedEffect(Unit) {
                    onSignInFailure()
                    viewModel.onEventHandled()
                }

            }

            ViewModelMessageHandler(viewModel = viewModel)
        }
    }
}

@Composable
private fun AuthChangePasswordContent(
    onBackClick: () -> Unit,
    onRequestNewCode: () -> Unit,
    onSubmit: (param: UserChangePasswordData) -> Unit
) {
    // Scope is tied to this composable, so a submission still running is cancelled if the content
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // All three fields are created with automatic validation turned off; their states are handed
    // to submitChangePasswordForm when the user submits.
    val emailCodeInputState = rememberValiTextInputState(automaticValidationEnabled = false)
    val newPasswordInputState = rememberValiTextInputState(automaticValidationEnabled = false)
    val confirmNewPasswordInputState = rememberValiTextInputState(automaticValidationEnabled = false)

    // Keyed on every captured value so the lambda is rebuilt when any of them changes, for example
    // a new onSubmit after recomposition; without the keys it would keep calling the stale
    // callback. The same lambda serves both the button and the keyboard Done action.
    val validateForm: () -> Unit = remember(
        coroutineScope,
        focusManager,
        emailCodeInputState,
        newPasswordInputState,
        confirmNewPasswordInputState,
        onSubmit
    ) {
        {
            coroutineScope.launch {
                submitChangePasswordForm(
                    focusManager = focusManager,
                    verificationCodeState = emailCodeInputState,
                    newPasswordState = newPasswordInputState,
                    confirmNewPasswordState = confirmNewPasswordInputState,
                    onSubmitClick = onSubmit
                )
            }
        }
    }

    // SpaceBetween pushes the request-new-code button to the bottom edge while the form stays at
    // the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = PuraTheme.colors.background),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f, fill = false) lets this block take at most the space left after the bottom
        // button without stretching when its content is short.
        Column(
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBarWithLogo(
                onBackButtonClicked = onBackClick
            )

            // Only this inner column scrolls, so the top bar and the submit button stay fixed
            // while the headers and fields move, for example when the keyboard halves the height.
            Column(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .verticalScroll(state = rememberScrollState())
                    .weight(1f, fill = false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))

                AuthChangePasswordHeaders()

                AuthChangePasswordForm(
                    onSubmit = validateForm,
                    emailCodeInputState,
                    newPasswordInputState,
                    confirmNewPasswordInputState
                )
            }

            // Tapping the button and pressing Done on the confirm field run the same validateForm
            // path.
            FilledButton(
                onClick = validateForm,
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .padding(top = PuraTheme.globalDimens.paddingXsmall)
                    .fillMaxWidth(),
                size = ButtonSize.Large(),
                horizontalPadding = PuraTheme.globalDimens.paddingNone
            ) {
                // The button label reuses the header string rather than a separate one.
                Text(text = stringResource(R.string.reset_password_header))
            }
        }
        AuthChangePasswordRequestNewCodeButton(onClick = onRequestNewCode)
    }
}

@Composable
private fun AuthChangePasswordForm(
    onSubmit: () -> Unit,
    emailCodeInputState: ValiTextInputState,
    newPasswordInputState: ValiTextInputState,
    confirmNewPasswordInputState: ValiTextInputState
) {
    // Shared by all three fields so Next moves focus down to the following field.
    val focusManager = LocalFocusManager.current

    AuthChangePasswordEmailCodeInput(
        focusManager = focusManager,
        inputState = emailCodeInputState,
        description = stringResource(R.string.cd_verification_code_input_field),
        keyboardType = KeyboardType.Number,
        placeholder = stringResource(R.string.email_verification_input_text),
        validation = listOf(
            // The verification code consists of exactly six digits
            ValiTextValidator(stringResource(R.string.email_verification_input_validation_message)) {
                // The regex is anchored and nothing is trimmed first, so " 123456" with a leading
                // space fails just like "12345".
                Regex("^\\d{6}$").matches(it)
            }
        ),
    )

    // The new-password field uses only the default password rules; matching is checked on the
    // confirm field instead.
    AuthChangePasswordInputField(
        focusManager = focusManager,
        inputState = newPasswordInputState,
        description = stringResource(R.string.cd_password_input_field),
        placeholder = stringResource(R.string.fragment_auth_change_password_new_password),
        validation = ValiPasswordInputDefault.defaultPasswordValidators()
    )

    // The extra validator reads newPasswordInputState.value when it runs, not when composed, so
    // "abc1" against "abc2" fails even if the first field was edited after the confirm field. This
    // last field uses Done, which submits instead of moving focus.
    AuthChangePasswordInputField(
        focusManager = focusManager,
        inputState = confirmNewPasswordInputState,
        description = stringResource(R.string.cd_confirm_password_input_field),
        placeholder = stringResource(R.string.fragment_auth_change_password_new_password_confirm),
        validation = ValiPasswordInputDefault.defaultPasswordValidators(
            ValiTextValidator(stringResource(R.string.error_passwords_match)) { it == newPasswordInputState.value }
        ),
        imeAction = ImeAction.Done,
        onDone = {
            onSubmit()
        }
    )
}

/**
 * Uses the plain text input rather than the password input, so the typed code stays visible; the
 * caller passes KeyboardType.Number for a digit keypad.
 */
@Composable
private fun AuthChangePasswordEmailCodeInput(
    focusManager: FocusManager,
    inputState: ValiTextInputState,
    description: String,
    keyboardType: KeyboardType,
    placeholder: String,
    validation: List<ValiTextValidator>
) {
    ValiOutlinedTextInput(
        modifier = Modifier
            .padding(top = PuraTheme.globalDimens.paddingXlarge)
            .semantics { contentDescription = description },
        state = inputState,
        validators = validation,
        label = { Text(placeholder) },
        options = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = ImeAction.Next
        ),
        actions = KeyboardActions(
            onNext = { focusManager.moveFocus(FocusDirection.Down) }
        ),
        singleLine = true
    )
}

/**
 * Defaults make a field behave as a middle field: Next action and focus moving down. The confirm
 * field overrides both to finish the form.
 */
@Composable
private fun AuthChangePasswordInputField(
    focusManager: FocusManager,
    inputState: ValiTextInputState,
    description: String,
    placeholder: String,
    validation: List<ValiTextValidator>,
    imeAction: ImeAction = ImeAction.Next,
    onDone: KeyboardActionScope.() -> Unit = { focusManager.moveFocus(FocusDirection.Down) }
) {
    ValiOutlinedPasswordInput(
        state = inputState,
        label = placeholder,
        modifier = Modifier.semantics { contentDescription = description },
        validators = validation,
        imeAction = imeAction,
        onDone = onDone
    )
}

/**
 * Static header block: title, key-and-lock illustration with a content description, and centered
 * instructions.
 */
@Composable
private fun AuthChangePasswordHeaders() {
    Text(
        text = stringResource(R.string.reset_password_header),
        modifier = Modifier.fillMaxWidth(),
        style = PuraTheme.typography.headerSmall
    )
    Image(
        painter = painterResource(R.drawable.ic_key_and_lock),
        contentDescription = stringResource(R.string.cd_verification_code_icon),
        modifier = Modifier.padding(top = PuraTheme.globalDimens.padding64)
    )
    Text(
        text = stringResource(R.string.reset_password_instructions),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PuraTheme.globalDimens.paddingNormal),
        textAlign = TextAlign.Center,
        style = PuraTheme.typography.body
    )
}

/**
 * Previews the form alone with no-op callbacks; without a view model no loading overlay or dialog
 * appears.
 */
@MultipleScreenSizePreview
@Composable
private fun AuthChangePasswordPreview() {
    PuraTheme {
        AuthChangePasswordContent(
            onBackClick = {},
            onRequestNewCode = {},
            onSubmit = {},
        )
    }
}

/**
 * Zero content padding with vertical outer padding keeps the text button's tap area tight around
 * its label at the bottom of the screen.
 */
@Composable
private fun AuthChangePasswordRequestNewCodeButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.padding(
            vertical = PuraTheme.globalDimens.paddingNormal,
        ),
        size = ButtonSize.Custom(),
        contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone)
    ) {
        Text(text = stringResource(R.string.reset_password_request_new_code_bold))
    }
}

/**
 * Tapping outside counts as cancel; the filled button requests a new code, and the outlined one
 * cancels.
 */
@Composable
private fun CodeExpiredDialog(
    onRequestNew: () -> Unit,
    onCancel: () -> Unit
) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_expired),
        message = stringResource(R.string.dialog_code_expired_message),
        iconRes = R.drawable.ic_cross_black_outlined,
        onDismissRequest = onCancel,
        dismissButtonDetails = null,
        confirmButtonDetails = ButtonDetails(
            text = stringResource(R.string.dialog_code_expired_request_new),
            action = onRequestNew
        ),
        outlinedButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_cancel),
            action = onCancel
        )
    )
}

@Preview
@Composable
private fun CodeExpiredDialogPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        CodeExpiredDialog(onRequestNew = {}, onCancel = {})
    }
}

/**
 * The email from the event is formatted into the message string; dismissing acts the same as Okay.
 */
@Composable
private fun CodeResentDialog(
    email: String,
    onOkay: () -> Unit
) {
    CustomDialogWithIcon(
        title = stringResource(R.string.reset_password_email_sent_dialog_title),
        message = stringResource(
            R.string.reset_password_email_sent_dialog_message,
            email
        ),
        iconRes = R.drawable.ic_mail_sent,
        onDismissRequest = onOkay,
        dismissButtonDetails = null,
        confirmButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_okay),
            action = onOkay
        ),
        outlinedButtonDetails = null
    )
}

@Preview
@Composable
private fun CodeResentDialogPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        // Uses a sample address so the formatted message can be seen in the preview.
        CodeResentDialog(email = "user@mail.example", onOkay = {})
    }
}

/**
 * Here the filled button is Try again and the outlined one requests a new code, the reverse of the
 * expired dialog; dismissing counts as try again.
 */
@Composable
private fun InvalidCodeDialog(onRequestNew: () -> Unit, onTryAgain: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_invalid),
        message = stringResource(R.string.dialog_code_invalid_message),
        iconRes = R.drawable.ic_cross_black_outlined,
        onDismissRequest = onTryAgain,
        dismissButtonDetails = null,
        confirmButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_try_again),
            action = onTryAgain
        ),
        outlinedButtonDetails = ButtonDetails(
            text = stringResource(R.string.reset_password_request_new_code_bold),
            action = onRequestNew
        )
    )
}

@Preview
@Composable
private fun InvalidCodeDialogPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        InvalidCodeDialog(onRequestNew = {}, onTryAgain = {})
    }
}

/**
 * The title is fixed while the body is the event's errorMessage shown as is; dismissing and the
 * button both only clear the event.
 */
@Composable
private fun UnknownErrorDialog(
    errorMessage: String,
    onTryAgain: () -> Unit
) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_verification_unknown_error),
        message = errorMessage,
        iconRes = R.drawable.ic_cross_black_outlined,
        onDismissRequest = onTryAgain,
        dismissButtonDetails = null,
        confirmButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_try_again),
            action = onTryAgain
        ),
        outlinedButtonDetails = null
    )
}

/**
 * Dismissing this dialog also signs in, the same as Continue, so the user cannot leave it without
 * starting sign-in.
 */
@Composable
private fun PasswordChangeDialog(
    onContinue: () -> Unit
) {
    CustomDialogWithIcon(
        title = stringResource(R.string.fragment_auth_change_password_reset_success),
        message = stringResource(R.string.fragment_auth_change_password_reset_success_message),
        iconRes = R.drawable.ic_check_outlined,
        onDismissRequest = onContinue,
        dismissButtonDetails = null,
        confirmButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_continue),
            action = onContinue
        ),
        outlinedButtonDetails = null
    )
}

@Preview
@Composable
private fun PasswordChangeDialogPreview() {
    PuraTheme {
        PasswordChangeDialog(onContinue = {})
    }
}
