/*
 * Renders the email verification step: a six-digit code form, a loading overlay and one dialog per
 * pending authentication event, all driven by a VerifyEmailViewModel. AuthVerifyEmailScreen
 * collects the view model's authState and authEvents flows with lifecycle awareness and hands
 * view-model callbacks to the stateless AuthVerifyEmailContent. The typed code lives only in that
 * content composable and reaches the view model only as the String argument of onVerifyEmailClick.
 * Each dialog is shown while authEvent holds its value, and every exit path of every dialog ends
 * by calling viewModel.onEventHandled.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.VerifyEmailScreenEvent
import com.daldevio.base.R as BaseR
import unnamed.VerifyEmailViewModel.AuthEvent

/**
 * Form body that keeps the code text in local field state. A code can be submitted in two ways,
 * the Continue button and the keyboard Done action, and both submit only while codeState.isValid
 * is true, so the callback receives only text that passed that check.
 */
@Composable
private fun AuthVerifyEmailContent(
    onVerifyEmailClick: (String) -> Unit,
    onResendCodeClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Remembered across recompositions but owned by this composable, so the view model never sees
    // keystrokes, only the final submitted text.
    val codeState = rememberValidatedTextFieldState()
    val focusManager = LocalFocusManager.current
    val spacingLarge = AppTheme.dimens.spacingLarge
    val spacingMedium = AppTheme.dimens.spacingMedium
    val spacingExtraLarge = AppTheme.dimens.spacingExtraLarge
    val spacingHuge = AppTheme.dimens.spacingHuge

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        TopNavigationBar(onBackClick = onBackClick)

        Text(
            text = stringResource(R.string.email_verification_header),
            modifier = Modifier.padding(start = spacingMedium, top = spacingLarge),
            style = AppTheme.typography.title,
        )

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The Box centres the layout, and verticalScroll lets the constrained items scroll
            // when they do not fit the height left below the header, for example with the keyboard
            // open.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // Every vertical position hangs off codeInput, which is centred on the parent.
                // Instructions sit above it, the icon sits above the instructions and the button
                // sits below it, so moving the field moves all three. Only resendCode is pinned
                // independently, to the bottom edge.
                val (icon, instructions, codeInput, verifyButton, resendCode) = createRefs()

                Image(
                    modifier = Modifier.constrainAs(icon) {
                        linkTo(parent.start, parent.end)
                        bottom.linkTo(instructions.top, margin = spacingLarge)
                    },
                    painter = painterResource(DrawableIds.ic_key_and_lock),
                    contentDescription = stringResource(R.string.cd_verification_code_icon),
                )

                Text(
                    modifier = Modifier
                        .constrainAs(instructions) {
                            linkTo(parent.start, parent.end)
                            bottom.linkTo(codeInput.top, margin = spacingExtraLarge)
                        }
                        .padding(start = spacingExtraLarge, end = spacingExtraLarge),
                    text = stringResource(R.string.email_verification_instructions),
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                )

                // Six-digit verification code input
                val codeFieldDescription = stringResource(R.string.cd_verification_code_input_field)
                // The Done action clears focus first and then submits only if the code is valid,
                // so an invalid code just closes the keyboard without calling the view model.
                ValidatedTextField(
                    modifier = Modifier
                        .constrainAs(codeInput) {
                            linkTo(parent.top, parent.bottom)
                            linkTo(parent.start, parent.end)
                        }
                        .padding(start = spacingMedium, end = spacingMedium)
                        .semantics { contentDescription = codeFieldDescription },
                    state = codeState,
                    validationRules = listOf(
                        ValidationRule(stringResource(R.string.email_verification_input_validation_message)) {
                            // Requires the whole string to be exactly six digits. For example,
                            // "123456" passes, while "12345", "1234567" and " 123456" fail.
                            Regex("^\\d{6}$").matches(it)
                        }
                    ),
                    placeholder = { Text("000000") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    keyboardActions = KeyboardActions(onDone = {
                        focusManager.clearFocus()
                        if (codeState.isValid) onVerifyEmailClick(codeState.text)
                    }),
                    singleLine = true,
                )

                // Disabled until the validation rule passes, which mirrors the isValid guard on
                // the keyboard Done action.
                PrimaryButton(
                    modifier = Modifier
                        .constrainAs(verifyButton) {
                            top.linkTo(codeInput.bottom)
                            linkTo(parent.start, parent.end)
                        }
                        .padding(spacingMedium),
                    cornerRadius = 0.dp,
                    size = ButtonSize.LARGE,
                    enabled = codeState.isValid,
                    onClick = { onVerifyEmailClick(codeState.text) },
                ) {
                    Text(text = stringResource(BaseR.string.global_continue))
                }

                // Clears focus before calling onResendCodeClick, so the keyboard closes before the
                // view model handles the resend request.
                UnderlinedClickableText(
                    modifier = Modifier.constrainAs(resendCode) {
                        linkTo(parent.start, parent.end)
                        bottom.linkTo(parent.bottom, margin = spacingHuge)
                    },
                    text = stringResource(R.string.email_verification_request_new_code),
                    underlinedText = stringResource(R.string.email_verification_request_new_code_underline),
                    textStyle = AppTheme.typography.link,
                    underlinedStyle = SpanStyle(
                        color = colorResource(ColorIds.black),
                        fontWeight = FontWeight.Bold,
                        textDecoration = TextDecoration.Underline,
                    ),
                    onClick = {
                        focusManager.clearFocus()
                        onResendCodeClick()
                    },
                )
            }
        }
    }
}


/**
 * Screen entry point: logs the screen analytics event, then layers the form, the event dialog and
 * the loading overlay inside one Box. Later children draw above earlier ones.
 */
@Composable
fun AuthVerifyEmailScreen(
    onLoginSuccessful: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: VerifyEmailViewModel,
) {
    // Track analytics
    AnalyticsScreenLog(
        screenEvent = VerifyEmailScreenEvent(),
        lifecycleOwner = LocalLifecycleOwner.current,
    )

    // Used only to drive the loading overlay, which is visible exactly while this equals
    // AuthState.Loading.
    val authState by viewModel.authState.collectAsStateWithLifecycle()

    // Handle authentication events (navigation, dialogs)
    val authEvent by viewModel.authEvents.collectAsStateWithLifecycle()

    Scaffold { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
        ) {
            // The back handler resets view-model state before invoking the caller's navigation
            // callback.
            AuthVerifyEmailContent(
                onVerifyEmailClick = viewModel::onVerifyEmailClick,
                onResendCodeClick = viewModel::onResendCodeClick,
                onBackClick = {
                    viewModel.resetState()
                    onBackClick()
                }
            )

            // Picks at most one dialog from the current event. A null event shows nothing, and any
            // AuthEvent value other than the four named ones falls through to the generic error
            // dialog. A dialog stays composed until its callback calls onEventHandled and the flow
            // emits a different value.
            when (authEvent) {
                AuthEvent.LOGIN_SUCCESSFUL -> {
                    // The caller's navigation runs first and the event is marked handled
                    // afterwards. Dismissing the dialog takes the same path as pressing Continue.
                    VerificationSuccessfulDialog {
                        onLoginSuccessful()
                        viewModel.onEventHandled()
                    }
                }
                // Requesting a new code triggers a resend and then marks the event handled.
                // Cancel, and dismissing the dialog, only mark it handled.
                AuthEvent.CODE_EXPIRED -> {
                    ExpiredCodeDialog(
                        onRequestNew = {
                            viewModel.onResendCodeClick()
                            viewModel.onEventHandled()
                        },
                        onCancel = viewModel::onEventHandled
                    )
                }
                // The button roles are swapped relative to the expired-code dialog. Here "try
                // again" is the confirm button, "request new" is the dismiss button, and a plain
                // dismissal counts as trying again.
                AuthEvent.CODE_INVALID -> {
                    InvalidCodeDialog(
                        onRequestNew = {
                            viewModel.onResendCodeClick()
                            viewModel.onEventHandled()
                        },
                        onTryAgain = viewModel::onEventHandled
                    )
                }
                // The address is read from viewModel.email at composition time and inserted into
                // the message string.
                AuthEvent.CODE_RESENT -> {
                    CodeResentDialog(
                        email = viewModel.email,
                        onDismiss = viewModel::onEventHandled
                    )
                }
                null -> {
                    // No pending event
                }
                else -> {
                    GeneralErrorDialog(onDismiss = viewModel::onEventHandled)
                }
            }

            // Loading overlay
            AnimatedVisibility(
                visible = authState == AuthState.Loading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Declared last in the Box, so the spinner draws above both the form and any
                // dialog content in this layout. It fades in and out with authState.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}


/**
 * Single-button notice: the OK button and an outside dismissal both call onDismiss.
 */
@Composable
private fun CodeResentDialog(email: String, onDismiss: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_resent_title_redesign),
        message = stringResource(R.string.dialog_code_resent_message_redesign, email),
        icon = DrawableIds.ic_mail_sent,
        iconTint = null,
        confirmButton = ButtonConfig(stringResource(BaseR.string.global_okay), onDismiss),
        dismissButton = null,
        onDismiss = onDismiss
    )
}

/**
 * Uses the larger XLARGE icon. The Cancel button and dismissing the dialog share onCancel, so both
 * lead to the same outcome.
 */
@Composable
private fun ExpiredCodeDialog(onRequestNew: () -> Unit, onCancel: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_expired),
        message = stringResource(R.string.dialog_code_expired_message),
        icon = DrawableIds.ic_error_x,
        iconTint = null,
        confirmButton = ButtonConfig(stringResource(R.string.dialog_code_expired_request_new), onRequestNew),
        dismissButton = ButtonConfig(stringResource(BaseR.string.global_cancel), onCancel),
        onDismiss = onCancel,
        size = IconSize.XLARGE
    )
}

/**
 * Fallback for unrecognised events. It is built on FullScreenDialog rather than the icon dialog,
 * and its single OK button calls the same onDismiss as dismissing the dialog.
 */
@Composable
private fun GeneralErrorDialog(onDismiss: () -> Unit) {
    FullScreenDialog(
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = AppTheme.dimens.spacingExtraLarge,
                    bottom = AppTheme.dimens.spacingMedium,
                    start = AppTheme.dimens.spacingMedium,
                    end = AppTheme.dimens.spacingMedium,
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(BaseR.string.global_uh_oh),
                style = AppTheme.typography.title,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(BaseR.string.error_something_went_wrong_try_again),
                style = AppTheme.typography.body,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(
                    top = AppTheme.dimens.spacingLarge,
                    bottom = AppTheme.dimens.spacingMedium
                ),
            )

            TextButton(onClick = onDismiss, cornerRadius = 0.dp) {
                Text(text = stringResource(BaseR.string.global_okay))
            }
        }
    }
}

/**
 * The confirm button and a plain dismissal both call onTryAgain, so closing the dialog never
 * requests a new code by itself.
 */
@Composable
private fun InvalidCodeDialog(onRequestNew: () -> Unit, onTryAgain: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_code_invalid),
        message = stringResource(R.string.dialog_code_invalid_message),
        icon = DrawableIds.ic_error_x,
        iconTint = null,
        confirmButton = ButtonConfig(stringResource(BaseR.string.global_try_again), onTryAgain),
        dismissButton = ButtonConfig(stringResource(R.string.dialog_code_expired_request_new), onRequestNew),
        onDismiss = onTryAgain,
        size = IconSize.XLARGE
    )
}

/**
 * Dismissing the dialog also calls onContinue, so the user cannot close it without the
 * login-success path running.
 */
@Composable
private fun VerificationSuccessfulDialog(onContinue: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.dialog_email_verification_successful_title),
        message = stringResource(R.string.dialog_email_verification_successful_description),
        icon = DrawableIds.ic_check_mark_light,
        iconTint = null,
        confirmButton = ButtonConfig(stringResource(BaseR.string.global_continue), onContinue),
        dismissButton = null,
        onDismiss = onContinue,
        size = IconSize.XLARGE
    )
}
