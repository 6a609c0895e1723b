/*
 * Compose UI for resetting a password with an emailed verification code. It collects a six-digit
 * code, a new password and a confirmation, then hands them to a ChangePasswordViewModel. The
 * top-level screen owns the three text field states and passes them down through the content and
 * form composables, so the submit button, the keyboard Done action and the validators all read the
 * same values. Two view model flows drive what is drawn over the form: loadingState shows a
 * placeholder, and stateFlow picks a dialog or a one-shot navigation callback. Each non-null
 * branch finishes by calling onEventHandled to hand the state back to the view model.
 */
package unnamed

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ResetPasswordNewPasswordScreenEvent
import com.daldevio.base.utility.DaldeVioConfig

@Composable
fun AuthChangePasswordScreen(
    onLoginSuccessful: () -> Unit,
    onSignInFailure: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: ChangePasswordViewModel
) {

    AnalyticsScreenLog(param = ResetPasswordNewPasswordScreenEvent(), lifecycleOwner = LocalLifecycleOwner.current)

    val focusManager = LocalFocusManager.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so states
    // emitted in the background are picked up when the screen returns.
    val stateFlow = viewModel.loadingState.collectAsStateWithLifecycle()
    val mainStateFlow = viewModel.stateFlow.collectAsStateWithLifecycle()
    // The field states are remembered here rather than inside the form so that the content's
    // primary button and the form's Done action build UserChangePasswordData from identical
    // values.
    val emailCodeState = rememberTextFieldState()
    val passwordState = rememberTextFieldState()
    val confirmPasswordState = rememberTextFieldState()

    Scaffold {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(it)) {

            // This passes false to resendVerificationCode, while the expired-code dialog passes
            // true; keep the two flags distinct when changing either path.
            AuthChangePasswordContent(
                onBackClick = onBackClick,
                onRequestNewCode = {
                    viewModel.resendVerificationCode(false)
                },
                onPasswordChanged = { data ->
                    focusManager.clearFocus()
                    viewModel.changePassword(data)
                },
                codeState = emailCodeState,
                passwordState = passwordState,
                confirmPasswordState = confirmPasswordState
            )

            // The placeholder is declared after the content inside the Box, so it is drawn on top
            // of the form while loading.
            AnimatedVisibility(
                visible = stateFlow.value == LoadingState.Loading,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                AuthChangePasswordContentPlaceholder()
            }

            // Binding the value to state lets the Resent, Message and SubmitNewPassword branches
            // read their own properties through smart casts; a new state type needs its own branch
            // here.
            when (val state = mainStateFlow.value) {
                ChangePasswordState.CodeExpired -> {
                    CodeExpiredDialog(
                        onRequestNewCode = {
                            viewModel.resendVerificationCode(true)
                            viewModel.onEventHandled()
                        },
                        onCancel = viewModel::onEventHandled
                    )
                }
                ChangePasswordState.InvalidCode -> {
                    InvalidCodeDialog(
                        onRequestNewCode = {
                            viewModel.resendVerificationCode(false)
                            viewModel.onEventHandled()
                        },
                        onTryAgain = viewModel::onEventHandled
                    )
                }
                ChangePasswordState.Success -> {
                    // LaunchedEffect(Unit) runs once for as long as this branch stays in
                    // composition, so recompositions while the state is still Success do not call
                    // onLoginSuccessful twice.
                    LaunchedEffect(Unit) {
                        onLoginSuccessful()
                        viewModel.onEventHandled()
                    }

                }
                is ChangePasswordState.Resent -> {
                    // Resent and Message both render the same email-sent dialog, with state.text
                    // used as the format argument of its message.
                    CodeResentDialog(
                        email = state.text,
                        onOkay = viewModel::onEventHandled
                    )
                }
                is ChangePasswordState.Message -> {
                    CodeResentDialog(
                        email = state.text,
                        onOkay = viewModel::onEventHandled
                    )
                }
                is ChangePasswordState.SubmitNewPassword -> {
                    // Sign-in uses the email and password carried by the state, not the current
                    // field contents.
                    PasswordChangeDialog(
                        onContinue = {
                            viewModel.signInWithEmailAndPassword(state.email, state.password)
                            viewModel.onEventHandled()
                        }
                    )
                }
                ChangePasswordState.Failure -> {

                    // This follows the same once-per-entry pattern as Success, calling the failure
                    // callback before handing the state back.
                    LaunchedEffect(Unit) {
                        onSignInFailure()
                        viewModel.onEventHandled()
                    }
                }
                // With no pending state, only the form and any loading overlay are shown.
                null -> {}
            }
        }
    }
}

@Composable
private fun AuthChangePasswordContent(
    onBackClick: () -> Unit,
    onRequestNewCode: () -> Unit,
    onPasswordChanged: (UserChangePasswordData) -> Unit,
    codeState: TextFieldState,
    passwordState: TextFieldState,
    confirmPasswordState: TextFieldState
) {

    // A single invalid field disables both the primary button and the Done action on the confirm
    // field.
    val isSubmitEnabled = codeState.isValid && passwordState.isValid && confirmPasswordState.isValid
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // weight(1f, fill = false) lets this column shrink when space is short. SpaceBetween can
        // then keep the request-new-code button at the bottom, and the inner weighted column
        // scrolls the form while the top bar and primary button stay fixed.
        Column(modifier = Modifier.weight(1f, fill = false)) {

            TopNavigationBar(onBackPressed = onBackClick )

            Column(
                modifier = Modifier
                    .padding(horizontal = AppTheme.dimens.screenHorizontalPadding)
                    .verticalScroll(rememberScrollState())
                    .weight(1f, fill = false),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(AppTheme.dimens.sectionSpacing))

                AuthChangePasswordHeaders()

                AuthChangePasswordForm(
                    onSubmit = onPasswordChanged,
                    codeState = codeState,
                    passwordState = passwordState,
                    confirmPasswordState = confirmPasswordState,
                    isSubmitEnabled = isSubmitEnabled
                )
            }

            PrimaryButton(
                onClick = {
                    val password = passwordState.nameOrNull ?: ""
                    val code = codeState.nameOrNull ?: ""
                    // Arguments are passed positionally: password first, then the code.
                    onPasswordChanged(UserChangePasswordData(password, code))
                },
                modifier = Modifier
                    .padding(horizontal = AppTheme.dimens.screenHorizontalPadding)
                    .padding(top = AppTheme.dimens.buttonTopSpacing),
                size = ButtonSize.LARGE,
                width = AppTheme.dimens.buttonWidth,
                enabled = isSubmitEnabled,
                content = {
                    Text(text = stringResource(R.string.fragment_auth_change_password_submit))
                }
            )
        }

        AuthChangePasswordRequestNewCodeButton(
            onClick = onRequestNewCode
        )
    }
}

@Composable
private fun AuthChangePasswordHeaders() {

    Text(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(R.string.reset_password_header),
        style = AppTheme.typography.headline
    )

    // The icon sits below the headline, spaced by iconTopSpacing, and has its own content
    // description for screen readers.
    Image(
        painter = painterResource(DrawableIds.ic_key_and_lock),
        contentDescription = stringResource(R.string.cd_verification_code_icon),
        modifier = Modifier.padding(top = AppTheme.dimens.iconTopSpacing)
    )

    // Vertical sectionSpacing puts equal space above and below the instructions, between the icon
    // and the first input.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 0.dp,
                vertical = AppTheme.dimens.sectionSpacing
            ),
        text = stringResource(R.string.reset_password_instructions),
        textAlign = TextAlign.Center,
        style = AppTheme.typography.body
    )


}

@Composable
fun AuthChangePasswordForm(
    onSubmit: (UserChangePasswordData) -> Unit,
    codeState: TextFieldState,
    passwordState: TextFieldState,
    confirmPasswordState: TextFieldState,
    isSubmitEnabled: Boolean
) {
    val focusManager = LocalFocusManager.current
    // This compares the raw values, so two null values count as matching.
    val nonMatchPassword = passwordState.nameOrNull != confirmPasswordState.nameOrNull

    // Keyed on the mismatch flag, this effect runs on first composition and again every time the
    // flag flips either way. For example, password "a" with an empty confirmation gives true;
    // typing "a" into the confirmation flips it to false and calls showError again.
    LaunchedEffect(key1 = nonMatchPassword) {
        confirmPasswordState.showError()
    }

    // The code validator accepts exactly six digits: "123456" passes, while "12345" and "1234567"
    // fail.
    AuthChangePasswordEmailCodeInput(
        focusRequester = focusManager,
        codeState = codeState,
        description = stringResource(R.string.cd_verification_code_input_field),
        hint = stringResource(R.string.email_verification_input_text).toFieldLabel(),
        keyboardType = KeyboardType.Number,
        validators =listOf(
            ValiTextValidator(
                error = stringResource(R.string.email_verification_input_validation_message),
                predicate = { it.matches("^\\d{6}$".toRegex()) }
            )

        ))

    // The new password must match the shared DaldeVioConfig pattern; the confirmation field below
    // checks the same pattern.
    AuthChangePasswordInputField(
        focusRequester = focusManager,
        state = passwordState,
        description = stringResource(R.string.cd_password_input_field),
        hint = stringResource(R.string.fragment_auth_change_password_new_password).toFieldLabel(),
        validators = listOf(
            ValiTextValidator(
                error = stringResource(com.daldevio.base.R.string.error_password),
                predicate = { DaldeVioConfig.CONFIG_PASSWORD_PATTERN.matcher(it).matches() }
            )

        ))

    AuthChangePasswordInputField(
        focusRequester = focusManager,
        onSubmit = {
            if (isSubmitEnabled) {
                val code = codeState.nameOrNull ?: ""
                val password = passwordState.nameOrNull ?: ""
                // This builds the data in the same password-then-code order as the primary button,
                // so both submit paths produce equal values.
                onSubmit(UserChangePasswordData(password, code))
            }
        },
        state = confirmPasswordState,
        description = stringResource(R.string.cd_confirm_password_input_field),
        hint = stringResource(R.string.fragment_auth_change_password_new_password_confirm).toFieldLabel(),
        validators = listOf(
            ValiTextValidator(
                error = stringResource(com.daldevio.base.R.string.error_password),
                predicate = { DaldeVioConfig.CONFIG_PASSWORD_PATTERN.matcher(it).matches() },
            ),
            ValiTextValidator(
                error = stringResource(com.daldevio.base.R.string.error_passwords_match),
                predicate = { it == passwordState.nameOrNull },
            )
        ),
        imeAction = ImeAction.Done
    )

}

/**
 * A single-line code field whose Next action moves focus down to the new password field.
 */
@Composable
fun AuthChangePasswordEmailCodeInput(
    focusRequester: FocusManager,
    codeState: TextFieldState,
    description: String,
    keyboardType: KeyboardType,
    hint: String,
    validators: List<ValiTextValidator>,
) {

    ValiTextInput(
        modifier = Modifier
            .padding(top = AppTheme.dimens.fieldSpacing)
            .semantics {
                // The semantics content description gives screen readers a separate description
                // from the visible label.
                contentDescription = description
            },
        textFieldState = codeState,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(onNext = { focusRequester.moveFocus(FocusDirection.Down) }),
        label = { Text(text = hint) },
        validators = validators,
        singleLine = true
    )
}

/**
 * A password field wrapper. By default its IME action moves focus down to the next field; the
 * confirmation field overrides it with Done and the submit lambda.
 */
@Composable
fun AuthChangePasswordInputField(
    focusRequester: FocusManager,
    state: TextFieldState,
    description: String,
    hint: String,
    validators: List<ValiTextValidator>,
    imeAction: ImeAction = ImeAction.Next,
    onSubmit: KeyboardActionScope.() -> Unit = { focusRequester.moveFocus(FocusDirection.Down) }
) {

    ValiPasswordInput(
        textFieldState = state,
        hint = hint,
        modifier = Modifier
            .semantics {
                contentDescription = description
            },
        validators = validators,
        imeAction = imeAction,
        onImeAction = onSubmit
    )
}

@Composable
private fun AuthChangePasswordRequestNewCodeButton(onClick: () -> Unit) {
    // CUSTOM size with the shared button width keeps this secondary action as wide as the primary
    // button above it.
    SecondaryButton(
        onClick = onClick,
        modifier = Modifier
            .padding(
                vertical = AppTheme.dimens.fieldSpacing
            ),
        size = ButtonSize.CUSTOM,
        width = AppTheme.dimens.buttonWidth,
        content = {
            Text(text = stringResource(R.string.reset_password_request_new_code))
        }
    )
}

@Composable
private fun CodeExpiredDialog(
    onRequestNewCode: () -> Unit,
    onCancel: () -> Unit
) {
    // Dismissing the dialog has the same effect as Cancel, so only the positive button requests a
    // new code.
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_expired),
        message = stringResource(R.string.dialog_code_expired_message),
        icon = DrawableIds.ic_cross_black_outlined,
        onDismiss = onCancel,
        positiveButton = ButtonConfig(
            text = stringResource(R.string.dialog_code_expired_request_new),
            onClick = onRequestNewCode
        ),
        negativeButton = ButtonConfig(
            text = stringResource(com.daldevio.base.R.string.global_cancel),
            onClick = onCancel
        )
    )
}

@Composable
private fun InvalidCodeDialog(
    onRequestNewCode: () -> Unit,
    onTryAgain: () -> Unit
) {
    // Here the positive button and dismissal both mean try again, while requesting a new code is
    // the negative button.
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_invalid),
        message = stringResource(R.string.dialog_code_invalid_message),
        icon = DrawableIds.ic_cross_black_outlined,
        onDismiss = onTryAgain,
        positiveButton = ButtonConfig(
            text = stringResource(com.daldevio.base.R.string.global_try_again),
            onClick = onTryAgain
        ),
        negativeButton = ButtonConfig(
            text = stringResource(R.string.reset_password_request_new_code_bold),
            onClick = onRequestNewCode
        )
    )
}

@Composable
private fun CodeResentDialog(
    email: String,
    onOkay: () -> Unit
) {
    // A single-button dialog that formats the email into its message; dismissing it is the same as
    // pressing Okay.
    CustomDialogWithIcon(
        title = stringResource(R.string.reset_password_email_sent_dialog_title),
        message = stringResource(R.string.reset_password_email_sent_dialog_message, email),
        icon = DrawableIds.ic_mail_sent,
        onDismiss = onOkay,
        positiveButton = ButtonConfig(
            text = stringResource(com.daldevio.base.R.string.global_okay),
            onClick = onOkay
        ),
        negativeButton = null
    )
}

@Composable
private fun PasswordChangeDialog(
    onContinue: () -> Unit,
) {
    // Dismissal also runs onContinue, so sign-in with the new password starts whether the user
    // taps Continue or closes the dialog.
    CustomDialogWithIcon(
        title = stringResource(R.string.fragment_auth_change_password_reset_success),
        message = stringResource(R.string.fragment_auth_change_password_reset_success_message),
        icon = CommonDrawableIds.ic_check_outlined,
        onDismiss = onContinue,
        positiveButton = ButtonConfig(
            text = stringResource(com.daldevio.base.R.string.global_continue),
            onClick = onContinue
        ),
        negativeButton = null

    )
}
