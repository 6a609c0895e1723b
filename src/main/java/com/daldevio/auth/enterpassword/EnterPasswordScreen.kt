/*
 * Runs the password step of sign-in. It watches the view model's UI state, shows a spinner while a
 * sign-in is running, moves to the main screen on success and turns each error state into an info
 * bottom sheet. EnterPasswordScreen owns the sheet handler, the state collection and navigation.
 * EnterPasswordContent holds the password field and the buttons and reports out only through
 * callbacks. The private helpers at the end build the error sheet and its button actions. Flow:
 * Continue validates the field and calls viewModel.signIn, and each new UI state reruns the
 * LaunchedEffect, which shows a sheet, hides one or navigates.
 */
package com.daldevio.auth.enterpassword

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.amplifyframework.auth.cognito.exceptions.service.InvalidPasswordException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.EnterPasswordScreen
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedPasswordInput
import com.daldevio.designsystem.components.valitextinput.ValiPasswordInputDefault
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler as BackHandlerEffect
import androidx.lifecycle.compose.LocalLifecycleOwner as LifecycleOwner
import com.daldevio.auth.R

@Composable
fun EnterPasswordScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: EnterPasswordScreenViewModel,
) {
    // Remembered so one screen event object lasts across recompositions; it is logged as the
    // screen view and passed as the source of every button-tapped event built in
    // EnterPasswordContent.
    val screenEvent = remember { EnterPasswordScreen(AnalyticsAppFlow.AUTH_FLOW_V2) }
    AnalyticsScreenLog(
        screenEvent,
        LifecycleOwner.current
    )

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // changes are only acted on while the screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val bottomSheetStateHandler =
        rememberBottomSheetHandler<InfoBottomSheetType>(skipHalfExpanded = true)
    // Keyed on the handler's current sheet so the derived value is rebuilt when the sheet changes;
    // it is true only for ContactSupportSheet, and sheetGesturesEnabled below uses it to turn off
    // dragging for that sheet.
    val isInfoSheetShowing by remember(bottomSheetStateHandler.current) {
        derivedStateOf { bottomSheetStateHandler.current is InfoBottomSheetType.ContactSupportSheet }
    }
    // Read here because the LaunchedEffect body is not composable; processErrorUiState needs it to
    // resolve sheet strings and button labels.
    val context = LocalContext.current
    // Reruns whenever uiState changes: an Error shows its sheet, and any other state hides a sheet
    // that is still visible, for example after a retry moves the state to Loading.
    LaunchedEffect(uiState) {
        when (val current = uiState) {
            is EnterPasswordScreenUiState.Error -> processErrorUiState(
                bottomSheetStateHandler,
                context,
                current,
                viewModel
            )
            else -> if (bottomSheetStateHandler.sheetState.isVisible()) {
                bottomSheetStateHandler.hideSheet()
            }
        }

        // Checked after the when, so on Success any open sheet has already been asked to hide
        // before navigation starts.
        if (uiState is EnterPasswordScreenUiState.Success) {
            onNavigationCommand(AuthBaseNavigationCommand.ToMainScreen)
        }
    }

    // Intercepts system back. The sheet handler gets the first chance to handle it, and the screen
    // navigates back only when the handler reports false and no sign-in is Loading, so back is
    // ignored during a sign-in.
    BackHandlerEffect {
        bottomSheetStateHandler.goBack { wasBackPressed ->
            if (!wasBackPressed && uiState !is EnterPasswordScreenUiState.Loading) {
                onNavigationCommand(SystemNavigationCommand.NavigateBack)
            }
        }
    }

    // The sheet layout wraps the form so sheets draw over it; sheet content follows the handler's
    // current value, and a null value shows nothing.
    Scaffold(containerColor = PuraTheme.colors.background) { scaffoldPadding ->
        ModalBottomSheetLayout(
            sheetContent = {
                bottomSheetStateHandler.current?.let { current ->
                    InfoSheetsComponent(current) { event -> viewModel.logEvent(event) }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
            sheetState = bottomSheetStateHandler.sheetState,
            onCloseRequest = {
                viewModel.resetUiState()
            },
            sheetGesturesEnabled = !isInfoSheetShowing,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding),
                contentAlignment = Alignment.TopStart
            ) {
                // logEvent takes a generator that the screen applies to its own screenEvent, so
                // the content can build tap events without holding the screen event itself.
                EnterPasswordContent(
                    onContinueClick = {
                        viewModel.signIn(it)
                    },
                    onForgotPasswordClick = { onNavigationCommand(EnterPasswordNavigationCommand.ForgotPasswordRequested) },
                    onBackClick = { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
                    logEvent = { analyticsEventGenerator ->
                        viewModel.logEvent(analyticsEventGenerator(screenEvent))
                    }
                )
                // Success also keeps the spinner up, so the form is not shown again while
                // navigation to the main screen is under way.
                val showLoading = (uiState is EnterPasswordScreenUiState.Loading ||
                        uiState is EnterPasswordScreenUiState.Success)
                // Placed after the content in the same Box so the overlay draws on top of the
                // form.
                AnimatedVisibility(
                    visible = showLoading,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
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
}

/**
 * Holds no view model reference; every action leaves through the four callbacks, which lets the
 * preview render it with no-op lambdas.
 */
@Composable
private fun EnterPasswordContent(
    onContinueClick: (String) -> Unit,
    onForgotPasswordClick: () -> Unit,
    onBackClick: () -> Unit,
    logEvent: ((DefaultScreenViewedEvent) -> AnalyticsEvent) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val paddingLarge = PuraTheme.globalDimens.paddingLarge
    val coroutineScope = rememberCoroutineScope()
    // With automatic validation off, the validators only run when validate() is called from the
    // Continue button.
    val passwordState = rememberValiTextInputState(automaticValidationEnabled = false)
    Column(
        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding40),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(onBackClick = onBackClick)
        Text(
            text = stringResource(R.string.enter_password_header),
            modifier = Modifier
                .padding(
                    start = paddingLarge,
                    top = PuraTheme.globalDimens.paddingLarge,
                    end = paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingNormal
                ),
            style = PuraTheme.typography.bodyXLarge
        )
        // stringResource is composable, so descriptions and labels are read here, outside the
        // semantics and onClick lambdas that use them.
        val passwordInputCd = stringResource(R.string.cd_password_input_field)
        ValiOutlinedPasswordInput(
            state = passwordState,
            label = stringResource(R.string.form_password),
            modifier = Modifier
                .padding(
                    start = paddingLarge,
                    end = paddingLarge
                )
                .semantics {
                    contentDescription = passwordInputCd
                },
            validators = ValiPasswordInputDefault.defaultPasswordValidators(),
            imeAction = ImeAction.Done
        )
        val continueBtnText = stringResource(id = R.string.global_continue)
        val continueBtnCd = stringResource(R.string.cd_continue_with_password)
        FilledButton(
            onClick = {
                coroutineScope.launch {
                    logEvent { screenEvent ->
                        DefaultButtonTappedEvent(
                            source = screenEvent,
                            buttonText = continueBtnText
                        )
                    }
                    focusManager.clearFocus()
                    if (passwordState.validate()) {
                        // A null value ends the coroutine without calling onContinueClick, even
                        // after validation passed.
                        onContinueClick(passwordState.value ?: return@launch)
                    }
                }
            },
            modifier = Modifier
                .semantics { contentDescription = continueBtnCd }
                .padding(
                    top = 0.dp,
                    bottom = PuraTheme.globalDimens.paddingXsmall
                )
        ) {
            ButtonText(text = continueBtnText)
        }
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            val forgotPasswordBtnText = stringResource(R.string.enter_password_forgot_password)
            val forgotPasswordCd = stringResource(R.string.cd_forgot_password_btn)
            // Forgot password skips validation: it logs the tap, clears focus and navigates
            // straight away.
            TextButton(
                onClick = {
                    logEvent { screenEvent ->
                        DefaultButtonTappedEvent(
                            source = screenEvent,
                            buttonText = forgotPasswordBtnText
                        )
                    }
                    focusManager.clearFocus()
                    onForgotPasswordClick()
                },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .semantics { contentDescription = forgotPasswordCd },
                size = ButtonSize.Medium(wrapWidth = true),
                contentPadding = PaddingValues(0.dp)
            ) {
                UnderlinedButtonTextNew(text = forgotPasswordBtnText)
            }
        }
    }
}

/**
 * Previews only the content with no-op callbacks, so no view model or UI state is needed to render
 * it.
 */
@Preview(showBackground = true)
@Composable
private fun EnterPasswordScreenPreview() {
    PuraTheme {
        EnterPasswordContent(
            onContinueClick = {},
            onForgotPasswordClick = {},
            onBackClick = {},
            logEvent = {}
        )
    }
}

/**
 * Builds the error sheet: a fixed title, the error's own message as the body, a primary button
 * chosen by the exception type and a close button that opens the contact-support sheet rather than
 * just hiding. Example: a NotAuthorizedException gets a single button that hides the sheet and
 * resets the state, while any other error type gets a retry button.
 */
private fun processErrorUiState(
    bottomSheetState: BottomSheetHandler<InfoBottomSheetType>,
    context: Context,
    errorState: EnterPasswordScreenUiState.Error,
    viewModel: EnterPasswordScreenViewModel
) {
    // Wrong credentials only dismiss the sheet; any other failure offers a retry
    val errorButton = when (errorState.error) {
        is InvalidPasswordException, is NotAuthorizedException -> InfoBottomSheetFactory.singleButton(
            context = context,
            onClick = { bottomSheetState.dismissErrorSheet(viewModel) }
        )

        else -> InfoBottomSheetFactory.primaryButton(
            context = context,
            onClick = { retrySignIn(viewModel, errorState, bottomSheetState) }
        )
    }
    val errorTitle = context.getString(R.string.global_oops)
    val errorMessage = errorState.errorMessage

    bottomSheetState.showSheet(
        InfoBottomSheetType.InfoSheet(
            title = errorTitle,
            body = errorMessage,
            primaryButtonDetails = errorButton,
            secondaryButtonDetails = InfoBottomSheetFactory.closeButton(
                context = context,
                onClicked = { showBackSheet(bottomSheetState) }
            ),
            analyticsSheetType = AnalyticsInfoSheetType.ERROR
        )
    )
}

/**
 * Replaces the error sheet with ContactSupportSheet, whose action calls goBack on the handler;
 * drag gestures are off while this sheet is shown.
 */
private fun showBackSheet(bottomSheetState: BottomSheetHandler<InfoBottomSheetType>) =
    bottomSheetState.showSheet(InfoBottomSheetType.ContactSupportSheet { bottomSheetState.goBack() })

/**
 * Hides the sheet first and then calls resetUiState on the view model.
 */
private fun BottomSheetHandler<InfoBottomSheetType>.dismissErrorSheet(viewModel: EnterPasswordScreenViewModel) {
    hideSheet()
    viewModel.resetUiState()
}

private fun retrySignIn(
    viewModel: EnterPasswordScreenViewModel,
    errorState: EnterPasswordScreenUiState.Error,
    bottomSheetState: BottomSheetHandler<InfoBottomSheetType>
) {
    // Retries with the password stored in the error state's signInData, not the field's current
    // text. signIn is called before hideSheet, and the LaunchedEffect's non-error branch also
    // hides the sheet if it is still visible when the state changes.
    viewModel.signIn(errorState.signInData.password)
    bottomSheetState.hideSheet()
}
