/*
 * Shows the confirm-account screen with three choices: sign out and retry with another email, go
 * on to account creation with the given flow data, or cancel, which asks first through a sign-out
 * sheet. The view model does the sign-out and emits navigation commands, which are collected and
 * passed to the caller's navigation callback. One bottom sheet handler is shared by the back
 * handler, the cancel button and the sheet layout. A full-screen loading overlay covers the
 * content while the UI state is IN_PROGRESS. Screen views and button taps are logged against one
 * remembered screen analytics object.
 */
package com.daldevio.auth.confirmaccount

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.ConfirmAccountScreen
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.LowerCaseButtonText
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import org.koin.androidx.compose.koinViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.designsystem.components.FullScreenLoading

@Composable
fun ConfirmAccountScreen(
    createAccountFlowData: CreateAccountFlowData,
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: ConfirmAccountViewModel = koinViewModel(),
) {
    // Remembered so the same screen object is used on every recomposition. It is logged as the
    // screen view, passed to signOutAndNavigate, and given to each button's event generator.
    val defaultAnalyticsScreenState = remember { ConfirmAccountScreen(AnalyticsAppFlow.AUTH_FLOW_V2) }
    AnalyticsScreenLog(defaultAnalyticsScreenState, AnalyticsLocal.current)

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. Null emissions are dropped. collectLatest cancels an unfinished
    // forward if a newer command arrives.
    LaunchedEffect(Unit) {
        viewModel.onNavigationCommand.filterNotNull().collectLatest { onNavigationCommand(it) }
    }

    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the sheet currently shown and its sheet state. The back handler, the cancel button and
    // ModalBottomSheetLayout below all read or change it.
    val bottomSheetHandler = rememberBottomSheetHandler<InfoBottomSheetType>(skipHalfExpanded = true)
    val context = LocalContext.current

    // Back with no sheet open offers to end the session
    BackHandlerEffect {
        // goBack reports whether a sheet is open. Only when none is open does back offer the
        // sign-out sheet; with a sheet open, this lambda does nothing more.
        bottomSheetHandler.goBack { hasOpenSheet ->
            if (!hasOpenSheet) {
                showEndSessionBottomSheet(context, bottomSheetHandler) {
                    // Passes isReturning = true, unlike the try-another-email path, so the
                    // auth-methods screen is told the user is returning. Both paths clear the back
                    // stack.
                    viewModel.signOutAndNavigate(
                        AuthBaseNavigationCommand.ToAuthMethods(isReturning = true, clearBackStack = true),
                        defaultAnalyticsScreenState
                    )
                }
            }
        }
    }

    Scaffold(
        containerColor = PuraTheme.colors.background,
    ) { padding ->
        ModalBottomSheetLayout(
            sheetContent = {
                bottomSheetHandler.current?.let { current ->
                    InfoSheetsComponent(current, viewModel::logEvent)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
            sheetState = bottomSheetHandler.sheetState,
            sheetGesturesEnabled = true,
        ) {

            // The content is drawn first and the loading overlay after it, so the overlay sits on
            // top and fills the same padded area.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.TopStart,
            ) {
                // Only the create-account path navigates directly with the caller's flow data. The
                // other two go through the view model's sign-out.
                ConfirmAccountScreenContent(
                    onTryAnotherEmailClicked = {
                        viewModel.signOutAndNavigate(
                            AuthBaseNavigationCommand.ToAuthMethods(clearBackStack = true),
                            defaultAnalyticsScreenState
                        )
                    },
                    onCreateAccountClicked = {
                        onNavigationCommand(ConfirmAccountNavigationCommand.ToCreateAccount(createAccountFlowData))
                    },
                    onCancelClicked = {
                        showEndSessionBottomSheet(context, bottomSheetHandler) {
                            // Same sign-out and navigation as the back-press path. Here the sheet
                            // is also hidden once the request has been made.
                            viewModel.signOutAndNavigate(
                                AuthBaseNavigationCommand.ToAuthMethods(isReturning = true, clearBackStack = true),
                                defaultAnalyticsScreenState
                            )
                            bottomSheetHandler.hideSheet()
                        }
                    },
                    logScreenEvent = { analyticsEventGenerator ->
                        viewModel.logEvent(analyticsEventGenerator(defaultAnalyticsScreenState))
                    },
                    modifier = Modifier
                        .fillMaxSize()
                )

                // Any state other than IN_PROGRESS fades the overlay out.
                AnimatedVisibility(
                    visible = uiState.value == ConfirmAccountScreenUiState.IN_PROGRESS,
                    modifier = Modifier
                        .fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    FullScreenLoading()
                }
            }
        }
    }
}


/**
 * Stateless layout that depends only on its callbacks. logScreenEvent takes a function from the
 * screen event to an analytics event, so the caller supplies the screen object and the content
 * never holds it. This lets the preview pass a no-op.
 */
@Composable
private fun ConfirmAccountScreenContent(
    onTryAnotherEmailClicked: () -> Unit,
    onCreateAccountClicked: () -> Unit,
    onCancelClicked: () -> Unit,
    logScreenEvent: (((DefaultScreenViewedEvent) -> AnalyticsEvent)) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column uses Start alignment, so each child starts on the left unless it sets its own
    // alignment.
    Column(
        modifier = modifier.padding(bottom = PuraTheme.globalDimens.padding40),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reserves the height of a top navigation bar button, keeping the header in the same
        // vertical place as on screens that have one.
        Spacer(
            modifier = Modifier
                .height(PuraTheme.globalDimens.topNavigationBarButtonSize)
        )

        Text(
            text = stringResource(R.string.confirm_account_header),
            modifier = Modifier
                .padding(
                    start = PuraTheme.globalDimens.paddingLarge,
                    top = PuraTheme.globalDimens.paddingLarge,
                    end = PuraTheme.globalDimens.paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingNormal
                ),
            style = PuraTheme.typography.bodyXLarge
        )

        Text(
            text = stringResource(R.string.confirm_account_body),
            modifier = Modifier
                .padding(
                    start = PuraTheme.globalDimens.paddingLarge,
                    end = PuraTheme.globalDimens.paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingLarge
                ),
            style = PuraTheme.typography.bodySmall
        )

        // Takes all leftover height, which pushes the three buttons to the bottom of the column.
        Spacer(modifier = Modifier.weight(1f))

        // The visible label is also the button name logged in the tap event, so changing this
        // string changes the analytics value.
        val tryAnotherEmail = stringResource(R.string.confirm_account_try_another_email)
        val tryAnotherEmailContentDescription =
            stringResource(R.string.cd_confirm_account_try_another_email_btn)
        // Logs the tap before running the callback, so the event is recorded before sign-out or
        // navigation starts.
        FilledButton(
            onClick = {
                logScreenEvent { screenEvent ->
                    DefaultButtonTappedEvent(
                        screenEvent,
                        tryAnotherEmail,
                    )
                }
                onTryAnotherEmailClicked()
            },
            modifier = Modifier
                .semantics {
                    // Screen readers announce this separate description instead of the visible
                    // label.
                    contentDescription =
                        tryAnotherEmailContentDescription
                }
        ) {
            LowerCaseButtonText(text = tryAnotherEmail)
        }

        val createAccountText =
            stringResource(id = R.string.confirm_account_create_account)
        val createAccountContentDescription =
            stringResource(id = R.string.cd_confirm_account_create_account_btn)
        // Padding sits between the filled button and the cancel button, after semantics in the
        // modifier chain.
        OutlinedButton(
            onClick = {
                logScreenEvent { screenEvent ->
                    DefaultButtonTappedEvent(
                        screenEvent,
                        createAccountText,
                    )
                }
                onCreateAccountClicked()
            },
            modifier = Modifier
                .semantics { contentDescription = createAccountContentDescription }
                .padding(
                    top = PuraTheme.globalDimens.paddingNormal,
                    bottom = PuraTheme.globalDimens.paddingSmall
                )
        ) {
            LowerCaseButtonText(text = createAccountText)
        }

        val cancelText =
            stringResource(id = R.string.global_cancel)
        val cancelContentDescription =
            stringResource(id = R.string.cd_global_btn_cancel)
        // Centred horizontally, overriding the column's Start alignment that the two buttons above
        // keep.
        TextButton(
            size = ButtonSize.Medium(true),
            onClick = {
                logScreenEvent { screenEvent ->
                    DefaultButtonTappedEvent(
                        screenEvent,
                        cancelText,
                    )
                }
                onCancelClicked()
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .semantics { contentDescription = cancelContentDescription },
        ) {
            UnderlinedButtonTextNew(text = cancelText)
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ConfirmAccountScreenPreview() {
    // Renders the content inside the theme only, with no view model, sheet or loading overlay.
    PuraTheme {
        ConfirmAccountScreenContent(
            onTryAnotherEmailClicked = {},
            onCreateAccountClicked = {},
            onCancelClicked = {},
            logScreenEvent = {},
        )
    }
}

/**
 * Shows the sign-out info sheet. Cancel always hides the sheet. Continue runs onSignOut only, so
 * each caller decides whether to hide the sheet as well.
 */
private fun showEndSessionBottomSheet(
    context: Context,
    bottomSheetHandler: BottomSheetHandler<InfoBottomSheetType>,
    onSignOut: () -> Unit,
) {
    bottomSheetHandler.showSheet(
        InfoBottomSheetFactory.signOutSheet(
            context = context,
            onContinue = onSignOut,
            onCancel = { bottomSheetHandler.hideSheet() },
        )
    )
}
