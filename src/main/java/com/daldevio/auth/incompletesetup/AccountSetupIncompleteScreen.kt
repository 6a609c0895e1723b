/*
 * Shows a screen for a user whose social sign-in account setup is incomplete, and offers to finish
 * setup, to sign out and choose another sign-in method, or to sign out and return home. The
 * composable collects the view model's UI state, logs a screen view, and sends every confirmation
 * prompt through one bottom-sheet handler. Choosing continue in a sheet hides it and asks the view
 * model to sign out with a navigation command and a delay. When the state later becomes
 * UserSignedOut, a LaunchedEffect passes that stored command to the caller, so navigation after
 * sign-out is driven by state rather than by the click.
 */
package com.daldevio.auth.incompletesetup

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AccountSetupIncompleteScreen
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.LowerCaseButtonText
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithActions
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.auth.R
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.designsystem.utility.ButtonDetails

/**
 * Passed as delayMillis with both sign-out requests, in milliseconds; how the delay is applied is
 * up to the view model.
 */
private const val NAVIGATION_DELAY_MILLIS = 300L

@Composable
internal fun AccountSetupIncompleteScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: AccountSetupIncompleteViewModel,
) {

    // Remembered so the same event instance is kept across recompositions and reused as the screen
    // argument for button and sheet analytics.
    val defaultScreenViewedEvent = remember {
        AccountSetupIncompleteScreen(AnalyticsAppFlow.AUTH_FLOW_V2)
    }
    // Screen-view logging is given the current lifecycle owner along with the remembered event.
    AnalyticsScreenLog(
        screenEvent = defaultScreenViewedEvent,
        lifecycleOwner = AnalyticsLocal.current
    )

    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // One handler typed to InfoBottomSheetType serves both the sign-out sheet and the
    // different-method sheet, and its current value decides what the sheet layout draws.
    val bottomSheetHandler = rememberBottomSheetHandler<InfoBottomSheetType>(skipHalfExpanded = true)
    // Keyed on uiState, so the derived value is rebuilt on each state change. It is true for
    // InProgress and for UserSignedOut, and false for any other state.
    val shouldShowContent by remember(uiState) {
        derivedStateOf {
            uiState is AccountSetupIncompleteScreenUiState.InProgress ||
                    uiState is AccountSetupIncompleteScreenUiState.UserSignedOut
        }
    }

    // Reruns whenever uiState changes, but navigates only for UserSignedOut, using the command
    // carried by that state rather than one held by the screen.
    LaunchedEffect(uiState) {
        // Copied to a local val because a delegated property cannot be smart cast, and reading
        // nextNavigationCommand needs the cast.
        val currentUiState = uiState
        if (currentUiState is AccountSetupIncompleteScreenUiState.UserSignedOut) {
            onNavigationCommand(currentUiState.nextNavigationCommand)
        }
    }

    // While the state is InProgress, back presses are swallowed entirely. Otherwise goBack is
    // tried first, and the sign-out prompt opens only when its callback receives false.
    val onHardwareBackPressed: () -> Unit = {
        if (uiState !is AccountSetupIncompleteScreenUiState.InProgress) {
            bottomSheetHandler.goBack {
                if (!it) {
                    showSignOutDialog(
                        context, bottomSheetHandler, viewModel, defaultScreenViewedEvent
                    )
                }
            }
        }
    }
    // Intercepts system back, so this screen is never popped directly; every exit goes through a
    // sheet or a button.
    BackHandlerEffect(onBack = onHardwareBackPressed)

    Scaffold(
        containerColor = PuraTheme.colors.background,
    ) { paddingValues ->
        val backgroundModifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)

        // The sheet draws the handler's current sheet type and draws nothing while current is
        // null. Sheet analytics go straight to the view model's logEvent.
        ModalBottomSheetLayout(
            sheetContent = {
                bottomSheetHandler.current?.let {
                    InfoSheetsComponent(it, viewModel::logEvent)
                }
            },
            modifier = backgroundModifier,
            sheetState = bottomSheetHandler.sheetState,
            sheetGesturesEnabled = true,
            dismissOnClickOutside = true,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Login type and flow data both come from the view model's createAccountFlowData,
                // so the header text and the finish navigation always describe the same account.
                AccountSetupCompleteContent(
                    loginType = viewModel.createAccountFlowData.loginType,
                    onFinishClick = {
                        navigateWithCreateAccountFlowData(onNavigationCommand, viewModel)
                    },
                    onDifferentMethodClick = {
                        showDifferentMethodDialog(
                            context, bottomSheetHandler, viewModel, defaultScreenViewedEvent
                        )
                    },
                    onCloseClick = {
                        showSignOutDialog(
                            context,
                            bottomSheetHandler,
                            viewModel,
                            defaultScreenViewedEvent
                        )
                    },
                    logAnalyticsEvent = {
                        viewModel.logEvent(it(defaultScreenViewedEvent))
                    }
                )

                // Fades over the whole box while shouldShowContent is true, which is during
                // sign-out and after it completes.
                AnimatedVisibility(
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut(),
                    visible = shouldShowContent
                ) {
                }
            }
        }
    }
}

/**
 * Wraps the unchanged flow data in ToCreateAccount and hands it to the caller's navigator; this
 * path does not sign out.
 */
private fun navigateWithCreateAccountFlowData(
    commandNavigator: (NavigationCommand) -> Unit,
    viewModel: AccountSetupIncompleteViewModel,
) {
    commandNavigator(
        AccountSetupIncompleteNavigationCommand.ToCreateAccount(
            viewModel.createAccountFlowData
        )
    )
}

/**
 * Stateless content: every action goes out through callbacks. logAnalyticsEvent takes a generator
 * that receives the screen event, so this composable never needs to hold that event itself.
 */
@Composable
private fun AccountSetupCompleteContent(
    loginType: LoginType,
    onFinishClick: () -> Unit,
    onDifferentMethodClick: () -> Unit,
    onCloseClick: () -> Unit,
    logAnalyticsEvent: (generator: (DefaultScreenViewedEvent) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any login type other than GOOGLE gets the Facebook name, so a new LoginType value would show
    // Facebook text until a branch is added here.
    val socialLoginName = if (loginType == LoginType.GOOGLE) {
        stringResource(R.string.create_account_social_login_google)
    } else {
        stringResource(R.string.create_account_social_login_facebook)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        TopNavigationBarWithActions(
            leftActionButtonIcon = R.drawable.ic_close,
            onLeftActionButtonClicked = onCloseClick
        )

        Text(
            text = stringResource(
                R.string.account_setup_incomplete_header,
                socialLoginName
            ),
            modifier = Modifier.padding(
                PuraTheme.globalDimens.paddingLarge,
                PuraTheme.globalDimens.paddingNormal
            ),
            style = PuraTheme.typography.bodyXLarge,
        )

        // Spacer to pull button to bottom
        Spacer(modifier = Modifier.weight(1f))

        // The same string is the visible label and the analytics button name, so editing the text
        // also changes the logged event.
        val finishSetupText = stringResource(
            R.string.account_setup_incomplete_finish_setup
        )
        val finishSetupContentDescription = stringResource(
            R.string.cd_finish_account_setup_btn
        )
        // The tap is logged before onFinishClick runs, so it is recorded even though the screen
        // navigates away.
        FilledButton(
            onClick = {
                logAnalyticsEvent { screen -> DefaultButtonTappedEvent(screen, finishSetupText) }
                onFinishClick()
            },
            modifier = Modifier.semantics {
                contentDescription = finishSetupContentDescription
            }
        ) {
            LowerCaseButtonText(
                text = finishSetupText
            )
        }

        // Used as the analytics name, while the label below reads the same resource again, so both
        // always match.
        val differentMethodButtonText = stringResource(
            R.string.account_setup_incomplete_continue_with_different_method,

            )
        val differentMethodContentDescription = stringResource(
            R.string.cd_continue_with_different_method_btn
        )
        TextButton(
            onClick = {
                logAnalyticsEvent { screen ->
                    DefaultButtonTappedEvent(screen, differentMethodButtonText)
                }
                onDifferentMethodClick()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = PuraTheme.globalDimens.paddingSmallPlus,
                    bottom = PuraTheme.globalDimens.padding40
                )
                .semantics {
                    contentDescription = differentMethodContentDescription
                },
            size = ButtonSize.Medium(true)
        ) {
            LowerCaseButtonText(
                text = stringResource(
                    R.string.account_setup_incomplete_continue_with_different_method
                )
            )
        }

    }
}

/**
 * Continue hides the sheet and then signs out, heading to the auth-method list with a cleared back
 * stack. Cancel only hides the sheet.
 */
private fun showDifferentMethodDialog(
    context: Context,
    bottomSheetHandler: BottomSheetHandler<InfoBottomSheetType>,
    viewModel: AccountSetupIncompleteViewModel,
    defaultScreenViewedEvent: DefaultScreenViewedEvent,
) {
    showDifferentMethodSheet(
        context = context,
        bottomSheetHandler = bottomSheetHandler,
        onContinue = {
            bottomSheetHandler.hideSheet()
            viewModel.signOutAndNavigate(
                nextNavigationCommand = AuthBaseNavigationCommand.ToAuthMethods(
                    clearBackStack = true
                ),
                screenEvent = defaultScreenViewedEvent,
                delayMillis = NAVIGATION_DELAY_MILLIS
            )
        },
        onCancel = bottomSheetHandler::hideSheet
    )
}

/**
 * Reached from the close button and from an unhandled back press. Continue signs out toward the
 * auth home as a returning user with a cleared back stack.
 */
private fun showSignOutDialog(
    context: Context,
    bottomSheetHandler: BottomSheetHandler<InfoBottomSheetType>,
    viewModel: AccountSetupIncompleteViewModel,
    defaultScreenViewedEvent: DefaultScreenViewedEvent,
) {
    showSignOutSheet(
        context = context,
        bottomSheetHandler = bottomSheetHandler,
        onContinue = {
            bottomSheetHandler.hideSheet()
            viewModel.signOutAndNavigate(
                nextNavigationCommand = AuthBaseNavigationCommand.ToAuthHome(
                    isReturning = true,
                    clearBackStack = true
                ),
                screenEvent = defaultScreenViewedEvent,
                delayMillis = NAVIGATION_DELAY_MILLIS
            )
        },
        onCancel = bottomSheetHandler::hideSheet
    )
}

/**
 * Built here instead of through the factory, and tagged AUTH_METHOD_CHANGE for sheet analytics.
 * The primary button reuses the content description of the screen's different-method button.
 */
private fun showDifferentMethodSheet(
    context: Context,
    bottomSheetHandler: BottomSheetHandler<InfoBottomSheetType>,
    onContinue: () -> Unit,
    onCancel: () -> Unit,
) {
    val header = context.getString(R.string.dialog_continue_with_different_method_header)
    val body = context.getString(R.string.dialog_continue_with_different_method_body)
    val primaryButtonText =
        context.getString(R.string.dialog_continue_with_different_method_primary_btn)
    val primaryButtonContentDescription =
        context.getString(R.string.cd_continue_with_different_method_btn)
    val primaryButton = ButtonDetails(
        primaryButtonText,
        onContinue,
        contentDescription = primaryButtonContentDescription
    )
    val cancelButton = InfoBottomSheetFactory.cancelButton(context, onCancel)
    bottomSheetHandler.showSheet(
        InfoBottomSheetType.InfoSheet(
            header,
            body,
            primaryButton,
            cancelButton,
            AnalyticsInfoSheetType.AUTH_METHOD_CHANGE
        )
    )
}

/**
 * Uses the shared factory sheet, so its text and analytics tag are defined outside this screen.
 */
private fun showSignOutSheet(
    context: Context,
    bottomSheetHandler: BottomSheetHandler<InfoBottomSheetType>,
    onContinue: () -> Unit,
    onCancel: () -> Unit,
) {
    bottomSheetHandler.showSheet(
        InfoBottomSheetFactory.signOutSheet(context, onContinue, onCancel)
    )
}

@Preview(showBackground = true)
@Composable
private fun AccountSetupIncompleteScreenPreview() {
    PuraTheme {
    }
}
