/*
 * Renders the email verification step of the auth flow, where the user types a six-digit code,
 * submits it, asks for a new one or goes back to change the email. VerifyEmailScreen collects two
 * operation states from VerifyEmailViewModel, one for verifying and one for resending, and feeds
 * each both to the visible content and to a side-effect handler. The handlers turn each state into
 * navigation, a snackbar or an info bottom sheet pushed onto one shared BottomSheetHandler. User
 * actions call back into the view model, whose new states come back through the same handlers.
 * After acting on one-shot results the handlers call the view model's reset methods.
 */
package com.daldevio.auth.verifyemail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.VerifyEmailScreenEvent
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.LowerCaseButtonText
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.ValiVerificationCodeInput
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import kotlinx.coroutines.launch
import com.daldevio.auth.R
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.designsystem.utility.ButtonDetails
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalScreenLogOwner

@Composable
fun VerifyEmailScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: VerifyEmailViewModel
) {
    // Remembered without keys, so one event instance lives for the whole composition and serves as
    // the base event that every onLogEvent generator below receives.
    val analyticsEvent = remember { VerifyEmailScreenEvent(AnalyticsAppFlow.AUTH_FLOW_V2) }
    // Hands the screen event and the current lifecycle owner to AnalyticsScreenLog; the owner is
    // imported under the alias LocalScreenLogOwner.
    AnalyticsScreenLog(analyticsEvent, LocalScreenLogOwner.current)
    val snackBarHostState = remember { SnackbarHostState() }
    // This one handler is shared by both state handlers, the back handler and the sheet layout.
    // Its type parameter means every sheet shown here is an InfoBottomSheetType.
    val bottomSheetStateHandler = rememberBottomSheetHandler<InfoBottomSheetType>(skipHalfExpanded = true)
    // Both operation states are collected with collectAsStateWithLifecycle, so collection follows
    // the lifecycle of the current owner rather than running for as long as the composable exists.
    val verifyEmailOpState = viewModel.verifyEmailOpUiState.collectAsStateWithLifecycle()
    val resendCodeOpState = viewModel.resendCodeOpUiState.collectAsStateWithLifecycle()
    // True only while the top sheet is the contact support sheet, not whenever any sheet is open.
    // It is re-derived whenever the handler's current sheet changes.
    val bottomSheetStateVisibility = remember(bottomSheetStateHandler.current) {
        derivedStateOf { bottomSheetStateHandler.current is InfoBottomSheetType.ContactSupportSheet }
    }
    // Holds a lambda rather than a Boolean, so the check reads verifyEmailOpState at call time
    // inside the derivedStateOf below. It returns true only for InvalidCodeErrorState with
    // isSessionExpired set.
    val isVerifyEmailOpInvalidCodeExpired = remember(verifyEmailOpState) {
        {
            val state = verifyEmailOpState.value
            state is VerifyEmailOpUiState.InvalidCodeErrorState && state.isSessionExpired
        }
    }
    // Feeds isCancelable of the sheet layout. It is false while contact support is shown or while
    // the session-expired error is current. For example, with the expired-session sheet up it is
    // false, so that sheet cannot be cancelled and the user must ask for a new code or contact
    // support.
    val showFullScreenProgressBar = remember(
        bottomSheetStateVisibility.value,
        verifyEmailOpState.value
    ) {
        derivedStateOf {
            !bottomSheetStateVisibility.value && !(isVerifyEmailOpInvalidCodeExpired)()
        }
    }

    // onInvalidCodeLimitReached passes true to resendCode, while the resend button and the retry
    // from a resend error call resendCode with no argument.
    VerifyEmailOpUiStateHandler(
        verifyEmailOpUiState = verifyEmailOpState.value,
        onRetryVerifyEmail = remember(viewModel) { { email -> viewModel.confirmEmail(email) } },
        onInvalidCodeLimitReached = remember(viewModel) {
            { viewModel.resendCode(true) }
        },
        onResetUiState = remember(viewModel) { { viewModel.resetVerifyEmailOperationUiState() } },
        onNavigationCommand = onNavigationCommand,
        bottomSheetStateHandler = bottomSheetStateHandler
    )
    ResendCodeOpUiStateHandler(
        resendCodeOpUiState = resendCodeOpState.value,
        onRetryResendCode = remember(viewModel) { { viewModel.resendCode() } },
        onResetUiState = remember(viewModel) { { viewModel.resetResendCodeOperationUiState() } },
        bottomSheetStateHandler = bottomSheetStateHandler,
        snackBarHostState = snackBarHostState
    )
    // goBack reports through its callback whether it dealt with the press. Only when it reports
    // false does the screen itself navigate back.
    BackHandlerEffect { bottomSheetStateHandler.goBack { if (!it) onNavigationCommand(SystemNavigationCommand.NavigateBack) } }

    PuraTheme {
        // The IME insets padding shrinks the scaffold while the keyboard is open, so the code
        // field and buttons stay above it.
        Scaffold(
            modifier = Modifier.windowInsetsPadding(WindowInsets.ime),

            snackbarHost = {
                SnackbarHost(
                    hostState = snackBarHostState,
                    snackbar = { snackbarData -> Snackbar(snackbarData) }
                )
            },
            containerColor = PuraTheme.colors.background
        ) { paddingValues ->
            ModalBottomSheetLayout(
                sheetState = bottomSheetStateHandler.sheetState,
                sheetContent = {
                    bottomSheetStateHandler.current?.let { bottomSheetContent ->
                        InfoSheetsComponent(
                            bottomSheetType = bottomSheetContent,
                            logEvent = remember(viewModel) { viewModel::logEvent }
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onDismiss = {
                    viewModel.resetVerifyEmailOperationUiState()
                    viewModel.resetResendCodeOperationUiState()
                },
                dismissOnClickOutside = !bottomSheetStateVisibility.value,
                isCancelable = showFullScreenProgressBar.value
            ) {
                // onDismiss of the layout above resets both operation states, so a sheet closed by
                // the user does not leave an error state in place. dismissOnClickOutside is off
                // while contact support is shown.
                VerifyEmailScreenContent(
                    email = viewModel.email,
                    verifyEmailOpUiState = verifyEmailOpState.value,
                    resendCodeOpUiState = resendCodeOpState.value,
                    onChangeEmail = { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
                    onVerifyEmail = remember(viewModel) { { viewModel.confirmEmail(it) } },
                    onResendCode = remember(viewModel) { { viewModel.resendCode() } },
                    onResetUiState = remember(viewModel) {
                        {
                            // Both resets run together. VerificationCodeInputBoxed calls this
                            // after showing an inline invalid-code error, which also clears any
                            // resend result.
                            viewModel.resetVerifyEmailOperationUiState()
                            viewModel.resetResendCodeOperationUiState()
                        }
                    },
                    onNavigateBack = { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
                    onLogEvent = remember(analyticsEvent, viewModel) {
                        { analyticsEventGenerator ->
                            viewModel.logEvent(analyticsEventGenerator(analyticsEvent))
                        }
                    },
                    modifier = Modifier.padding(paddingValues),
                )
            }
        }
    }
}

/**
 * Lays out the header, a body naming the email, the code input, helper text, a change-email link,
 * the verify button and the resend link, all inside a vertically scrolling column under a fixed
 * top bar. Each button first logs a tap event built from the screen event and its label, then
 * clears focus to close the keyboard, then calls its action. Every control is disabled while
 * verification is in progress.
 */
@Composable
private fun VerifyEmailScreenContent(
    email: String,
    verifyEmailOpUiState: VerifyEmailOpUiState,
    resendCodeOpUiState: ResendCodeOpUiState,
    onChangeEmail: () -> Unit,
    onVerifyEmail: (String) -> Unit,
    onResendCode: () -> Unit,
    onResetUiState: () -> Unit,
    onNavigateBack: () -> Unit,
    onLogEvent: (((DefaultScreenViewedEvent) -> AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier,
) {
    // The code state is owned here. The verify button reads it to decide whether it is enabled and
    // what to submit, and VerificationCodeInputBoxed writes into it and sets errors on it.
    val verificationCodeState = rememberValiTextInputState(automaticValidationEnabled = false)
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    val horizontalScreenPadding = PuraTheme.globalDimens.paddingLarge

    // The caller's modifier, which carries the scaffold padding, is chained after fillMaxSize.
    Column(
        modifier = Modifier.fillMaxSize().then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            onBackClick = onNavigateBack
        )

        // Only this inner column scrolls, so the top navigation bar stays fixed while the text,
        // input and buttons scroll beneath it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.verify_email_header),
                modifier = Modifier.padding(
                    start = horizontalScreenPadding,
                    top = PuraTheme.globalDimens.paddingLarge,
                    end = horizontalScreenPadding
                ),
                style = PuraTheme.typography.bodyXLarge
            )

            // The email from the view model is substituted into the body string so the user sees
            // which address the code went to.
            Text(
                text = stringResource(R.string.verify_email_body, email),
                modifier = Modifier.padding(
                    start = horizontalScreenPadding,
                    end = horizontalScreenPadding,
                    top = PuraTheme.globalDimens.padding12,
                    bottom = PuraTheme.globalDimens.padding32
                ),
                style = PuraTheme.typography.bodySmall
            )

            VerificationCodeInputBoxed(
                verifyEmailOpUiState = verifyEmailOpUiState,
                modifier = Modifier.padding(start = horizontalScreenPadding, end = horizontalScreenPadding),
                verificationCodeState = verificationCodeState,
                onResetUiState = onResetUiState
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            Text(
                text = stringResource(R.string.verify_email_helper_text),
                style = PuraTheme.typography.bodySmall.copy(
                    color = colorResource(R.color.grey_clint)
                ),
                modifier = Modifier
                    .padding(horizontal = horizontalScreenPadding)
            )

            // Change email
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                val changeEmailText = stringResource(R.string.verify_email_change_email)
                val changeEmailDescription =
                    stringResource(R.string.cd_email_verification_change_email)

                // Changing the email simply navigates back to the previous screen. The button is
                // disabled while a verification request is in progress.
                TextButton(
                    onClick = { onLogEvent { DefaultButtonTappedEvent(it, changeEmailText) }; focusManager.clearFocus(); onChangeEmail() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(top = PuraTheme.globalDimens.paddingSmall)
                        .semantics {
                            this.contentDescription = changeEmailDescription
                        },
                    size = ButtonSize.Medium(true),
                    enabled = verifyEmailOpUiState !is VerifyEmailOpUiState.InProgressState,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    UnderlinedButtonTextNew(changeEmailText)
                }
            }

            Spacer(modifier = Modifier.weight(1f))

            val verifyEmailText = stringResource(R.string.verify_email_verify_email)
            val verifyEmailDescription = stringResource(R.string.cd_email_verification_verify_email)
            // The click launches a coroutine from the screen's scope and submits whatever code the
            // state holds at that moment.
            FilledButton(
                onClick = {
                    onLogEvent { DefaultButtonTappedEvent(it, verifyEmailText) };
                    focusManager.clearFocus()
                    coroutineScope.launch {
                        // A null code submits nothing. Otherwise the string goes to onVerifyEmail,
                        // which in VerifyEmailScreen calls viewModel.confirmEmail.
                        verificationCodeState.value?.let { code -> onVerifyEmail(code) }
                    }
                },
                enabled = verificationCodeState.value?.length == 6 && verifyEmailOpUiState !is VerifyEmailOpUiState.InProgressState,
                modifier = Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingNormal,
                        bottom = PuraTheme.globalDimens.paddingSmallPlus
                    )
                    .semantics {
                        contentDescription = verifyEmailDescription
                    },
            ) {
                // While verification is in progress the label is replaced by a progress indicator,
                // which is how this screen shows that a request is running.
                ButtonTextOrProgressIndicator(
                    showProgress = verifyEmailOpUiState is VerifyEmailOpUiState.InProgressState
                ) {
                    LowerCaseButtonText(
                        text = verifyEmailText,
                        style = PuraTheme.typography.bodySmallSemiBold.copy(
                            color = PuraTheme.colors.onButton
                        )
                    )
                }
            }

            // Resend code
            val resendCodeText = stringResource(R.string.verify_email_resend_code)
            val resendCodeDescription =
                stringResource(R.string.cd_email_verification_resend_code)
            // Disabled while either operation runs, so a resend cannot overlap a verification
            // request or another resend.
            TextButton(
                onClick = {
                    onLogEvent { DefaultButtonTappedEvent(it, resendCodeText) };
                    focusManager.clearFocus()
                    onResendCode()
                },
                modifier = Modifier
                    .padding(bottom = PuraTheme.globalDimens.padding40)
                    .align(Alignment.CenterHorizontally)
                    .semantics {
                        this.contentDescription = resendCodeDescription
                    },
                size = ButtonSize.Medium(true),
                enabled = verifyEmailOpUiState !is VerifyEmailOpUiState.InProgressState && resendCodeOpUiState !is ResendCodeOpUiState.InProgress,
            ) {
                // Shows a spinner in the text colour in place of the label only while the resend
                // operation is in progress.
                ButtonTextOrProgressIndicator(
                    showProgress = resendCodeOpUiState is ResendCodeOpUiState.InProgress,
                    progressColor = PuraTheme.colors.textPrimary
                ) {
                    UnderlinedButtonTextNew(
                        text = resendCodeText,
                        style = PuraTheme.typography.bodySmallSemiBold
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun VerifyEmailScreenPreview() {
    PuraTheme {

    }
}

/**
 * Wraps the six-digit code input and shows the non-expired invalid-code error on the field itself,
 * where the expired-session case gets a bottom sheet instead.
 */
@Composable
private fun VerificationCodeInputBoxed(
    verifyEmailOpUiState: VerifyEmailOpUiState,
    verificationCodeState: ValiTextInputState,
    onResetUiState: () -> Unit,
    modifier: Modifier = Modifier
) {
    val invalidCodeMsg = stringResource(R.string.email_verification_input_invalid_code_message)

    // Runs again for each new verification state. Only an invalid code with a live session sets
    // the field error here; the expired case is left to VerifyEmailOpUiStateHandler.
    LaunchedEffect(verifyEmailOpUiState) {
        if (verifyEmailOpUiState is VerifyEmailOpUiState.InvalidCodeErrorState && verifyEmailOpUiState.isSessionExpired.not()){
            verificationCodeState.setError(invalidCodeMsg)
            // The reset is called right after the error is set. The new state it produces restarts
            // this effect, and it falls through because only InvalidCodeErrorState acts here.
            onResetUiState()
        }
    }

    val sixDigitVerificationInputFieldDescription = stringResource(R.string.cd_verification_code_input_field)
    val validationMessage = stringResource(R.string.email_verification_input_validation_message)

    // The validator accepts exactly six digits and nothing else. For example, "123456" passes,
    // while "12345" and "12a456" show validationMessage. The field is disabled while verification
    // is in progress.
    ValiVerificationCodeInput(
        validators = listOf(
            ValiTextValidator(validationMessage) { Regex("^\\d{6}$").matches(it) }),
        modifier = modifier.semantics { contentDescription = sixDigitVerificationInputFieldDescription },
        state = verificationCodeState,
        enabled = verifyEmailOpUiState !is VerifyEmailOpUiState.InProgressState
    )
}

/**
 * Turns verification states into side effects. The effect is keyed on both the state and the sheet
 * handler, so each new state value restarts it. A confirmed email navigates onward, a general
 * error or an expired session shows an info sheet, idle hides any open sheet, and in-progress does
 * nothing.
 */
@Composable
private fun VerifyEmailOpUiStateHandler(
    verifyEmailOpUiState: VerifyEmailOpUiState,
    onRetryVerifyEmail: (String) -> Unit,
    onInvalidCodeLimitReached: () -> Unit,
    onResetUiState: () -> Unit,
    onNavigationCommand: (NavigationCommand) -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<InfoBottomSheetType>
){
    val context = LocalContext.current
    LaunchedEffect(key1 = verifyEmailOpUiState, key2 = bottomSheetStateHandler) {
        when(verifyEmailOpUiState){
            is VerifyEmailOpUiState.EmailConfirmedState -> {
                // Only CreateAccountAction leads to account creation with its customer data. Any
                // other nextAction leads to EmailVerified, with null in the last argument.
                val nextAction = verifyEmailOpUiState.nextAction
                if (nextAction is VerifyEmailAction.CreateAccountAction) {
                    onNavigationCommand(
                        VerifyEmailNavigation.CreateAccount(
                            verifyEmailOpUiState.email,
                            verifyEmailOpUiState.sessionId,
                            verifyEmailOpUiState.code,
                            nextAction.customerData,
                        )
                    )
                } else {
                    onNavigationCommand(
                        VerifyEmailNavigation.EmailVerified(
                            verifyEmailOpUiState.email,
                            verifyEmailOpUiState.sessionId,
                            verifyEmailOpUiState.code,
                            null
                        )
                    )
                }
                // The reset runs after the navigation command, so the confirmed state is acted on
                // once per value received.
                onResetUiState()
            }
            is VerifyEmailOpUiState.ErrorState -> {
                // Generic error sheet with a fixed title and the message carried by the state.
                // Retry submits again the code stored in that state and hides the sheet. Contact
                // support pushes a ContactSupportSheet whose close action calls goBack on the same
                // handler.
                val title = context.getString(R.string.global_oops)
                val body = verifyEmailOpUiState.message
                val infoSheetType = InfoBottomSheetType.InfoSheet(
                    title = title,
                    body = body,
                    primaryButtonDetails = InfoBottomSheetFactory.retryButton(
                        context = context,
                        onClick = { onRetryVerifyEmail(verifyEmailOpUiState.code); bottomSheetStateHandler.hideSheet() }
                    ),
                    secondaryButtonDetails = InfoBottomSheetFactory.contactSupportButton(
                        context = context,
                        onClick = {bottomSheetStateHandler.showSheet(InfoBottomSheetType.ContactSupportSheet(onCloseClick = {bottomSheetStateHandler.goBack()}))}
                    ),
                    analyticsSheetType = AnalyticsInfoSheetType.ERROR
                )
                // Set before every showSheet because the sheet state is shared, and the
                // expired-session branch sets it to false. This error can be closed by tapping
                // outside.
                bottomSheetStateHandler.sheetState.allowCloseByOutsideClick = true
                bottomSheetStateHandler.showSheet(infoSheetType)
            }
            is VerifyEmailOpUiState.InvalidCodeErrorState -> {
                // Non-expired invalid codes are ignored here because VerificationCodeInputBoxed
                // shows them as a field error.
                if (verifyEmailOpUiState.isSessionExpired) {
                    val title =
                        context.getString(R.string.email_verification_expired_session_error_header)
                    val body =
                        context.getString(R.string.email_verification_expired_session_error_body)
                    val resendCodeButtonText = context.getString(R.string.email_verification_expired_session_error_action_btn)
                    val resendCodeButtonDescription =
                        context.getString(R.string.cd_email_verification_request_new_code)
                    // The primary button asks for a new code through onInvalidCodeLimitReached and
                    // stays disabled while isUpdating is true.
                    val infoSheetType = InfoBottomSheetType.InfoSheet(
                        title = title,
                        body = body,
                        primaryButtonDetails = ButtonDetails(
                            text = resendCodeButtonText,
                            action = onInvalidCodeLimitReached,
                            contentDescription = resendCodeButtonDescription,
                            isEnabled = !verifyEmailOpUiState.isUpdating,
                        ),
                        secondaryButtonDetails = InfoBottomSheetFactory.contactSupportButton(
                            context = context,
                            onClick = { bottomSheetStateHandler.showSheet(InfoBottomSheetType.ContactSupportSheet(onCloseClick = {bottomSheetStateHandler.goBack()})) },
                        ),
                        analyticsSheetType = AnalyticsInfoSheetType.ERROR
                    )
                    // Turned off so the expired-session sheet cannot be closed by tapping outside
                    // it.
                    bottomSheetStateHandler.sheetState.allowCloseByOutsideClick = false
                    // When the state is only an update, such as a new-code request in flight,
                    // replaceCurrentSheet is used so the sheet already shown is updated in place
                    // with the new button state rather than shown again through showSheet.
                    if (verifyEmailOpUiState.isUpdating){
                        bottomSheetStateHandler.replaceCurrentSheet {
                            infoSheetType
                        }
                    } else {
                        bottomSheetStateHandler.showSheet(infoSheetType)
                    }
                }
            }
            is VerifyEmailOpUiState.IdleState -> {
                // Idle hides the sheet only when the handler's back stack holds entries; with an
                // empty stack no hide call is made.
                if (!bottomSheetStateHandler.backStack.isEmpty()) bottomSheetStateHandler.hideSheet()
            }
            is VerifyEmailOpUiState.InProgressState -> { /* No additional action, show the progress */
            }
        }
    }
}

/**
 * Turns resend states into feedback. A successful resend shows a short snackbar and an error shows
 * a retry sheet. Unlike the verification handler, the effect is keyed only on the state.
 */
@Composable
private fun ResendCodeOpUiStateHandler(
    resendCodeOpUiState: ResendCodeOpUiState,
    onRetryResendCode: () -> Unit,
    onResetUiState: () -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<InfoBottomSheetType>,
    snackBarHostState: SnackbarHostState
) {
    val context = LocalContext.current
    LaunchedEffect(resendCodeOpUiState) {
        when (resendCodeOpUiState) {
            is ResendCodeOpUiState.CodeResent -> {
                // showSnackbar suspends until the snackbar is dismissed, so the reset below runs
                // only after it is gone. If a new state arrives first, the effect is cancelled and
                // this reset is skipped.
                snackBarHostState.showSnackbar(
                    context.getString(R.string.email_verification_request_new_code_confirmation),
                    duration = SnackbarDuration.Short
                )
                // Resetting after the snackbar means the same CodeResent value is not acted on
                // again.
                onResetUiState()
            }

            is ResendCodeOpUiState.Error -> {
                // The error body is a fixed string from resources, unlike the verification error,
                // which shows the message carried by its state.
                val title = context.getString(R.string.global_oops)
                val body =
                    context.getString(R.string.email_verification_resend_code_error_message)
                val infoSheetType = InfoBottomSheetType.InfoSheet(
                    title = title,
                    body = body,
                    primaryButtonDetails = InfoBottomSheetFactory.retryButton(
                        context = context,
                        onClick = { onRetryResendCode(); bottomSheetStateHandler.hideSheet() }
                    ),
                    secondaryButtonDetails = InfoBottomSheetFactory.contactSupportButton(
                        context = context,
                        onClick = { bottomSheetStateHandler.showSheet(InfoBottomSheetType.ContactSupportSheet(onCloseClick = {bottomSheetStateHandler.goBack()})) }
                    ),
                    analyticsSheetType = AnalyticsInfoSheetType.ERROR
                )
                // Like the verification error sheet, this one can be closed by tapping outside. It
                // is set again here because the sheet state is shared with the expired-session
                // branch.
                bottomSheetStateHandler.sheetState.allowCloseByOutsideClick = true
                // Unlike the verification error branch, showSheet is called with a second argument
                // of true here.
                bottomSheetStateHandler.showSheet(infoSheetType, true)
            }

            else -> { /* No additional action */
            }
        }
    }
}
