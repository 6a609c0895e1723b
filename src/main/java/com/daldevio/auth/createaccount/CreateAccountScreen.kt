/*
 * Builds the account-creation screen for email/password and social sign-up, linking a view model's
 * UI state stream to bottom sheets, a full-screen loading overlay and navigation commands.
 * CreateAccountScreen owns the sheet handler and the loading flag. It starts UiStateObserver so
 * that each emitted uiState reaches handleUiState, and it passes callbacks down to
 * CreateAccountScreenContent, which picks the top bar, header, form and footer from the flow data
 * and the unfinished-sign-up flag. The footer holds the terms checkbox state and enables submit
 * only when the box is checked. Submit runs formState.submitCreateAccount in a coroutine, with the
 * view model's createAccount as listener. Analytics events are built lazily from one shared screen
 * event through the onTermsCheck callback.
 */
package com.daldevio.auth.createaccount

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.CreateAccountScreen
import com.daldevio.base.analytics.SignInRedirectTapped
import com.daldevio.base.analytics.TermsAndConditionsLinkTapped
import com.daldevio.base.analytics.TermsAndConditionsToggled
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.LowerCaseButtonText
import com.daldevio.designsystem.components.PuraCheckbox
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TextWithClickableSubstring
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithActions
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.auth.R
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.designsystem.components.FullScreenLoading
import unnamed.SignInRedirect
import unnamed.TermsAndConditionsSheet
import unnamed.toAnalyticsName

/**
 * Entry composable for the screen. isSocialLoginUnfinishedSignUp decides whether back navigates
 * straight away or first asks for confirmation, and it also selects the top bar, header variant,
 * submit text and sign-in redirect further down.
 */
@Composable
fun CreateAccountScreen(
    isSocialLoginUnfinishedSignUp: Boolean,
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: CreateAccountViewModel,
) {
    // Created once and remembered, so logging, sign-out and every button event share this one
    // instance. loginType is read only at first composition, so a later change to
    // createAccountFlowData does not reach this event.
    val screenEvent = remember {
        CreateAccountScreen(
            flow = AnalyticsAppFlow.AUTH_FLOW_V2,
            authMethod = viewModel.createAccountFlowData.loginType.toAnalyticsName(),
        )
    }

    // The lifecycle owner is passed in under its import alias AnalyticsLocal.
    AnalyticsScreenLog(screenEvent, AnalyticsLocal.current)

    val context = LocalContext.current

    // One handler tracks which CreateAccountBottomSheetType is current. The sheet content, the
    // back handler and processErrorUiState, reached through handleUiState, all read or change it,
    // so every sheet on this screen goes through this single instance.
    val bottomSheetHandler: BottomSheetHandler<CreateAccountBottomSheetType> =
        rememberBottomSheetHandler(skipHalfExpanded = true)

    // Saveable, so the overlay survives configuration changes. Only the UiStateObserver callback
    // sets it. While it is true, the back handler below does not navigate.
    var isForgotPasswordLoadingShowing by rememberSaveable { mutableStateOf(false) }

    // Collects the view model's state for as long as the screen is composed, feeding loading
    // changes, navigation and sheet requests back into this composable's state.
    UiStateObserver(
        viewModel = viewModel,
        onLoadingStateChanged = { show -> isForgotPasswordLoadingShowing = show },
        onNavigationCommand = onNavigationCommand,
        bottomSheetStateHandler = bottomSheetHandler
    )

    // True unless an info sheet other than the contact support sheet is showing
    val isSheetIgnoredForBackHandler: Boolean by remember(bottomSheetHandler.current) {
        // Recomputed whenever the current sheet changes, because the remember key is
        // bottomSheetHandler.current. The result drives both sheetGesturesEnabled and
        // dismissOnClickOutside, inverted.
        derivedStateOf {
            val currentSheet = bottomSheetHandler.current
            // Example: with TermsSheet or a ContactSupportSheet showing, the value is true, so
            // swipe gestures and outside-tap dismissal are off. With an error InfoSheet showing,
            // it is false, so both are on.
            currentSheet !is CreateAccountBottomSheetType.InfoSheet ||
                    currentSheet.sheetType is InfoBottomSheetType.ContactSupportSheet
        }
    }

    // Used for the top-bar close or back action, the cancel button and the system back press. In
    // an unfinished social sign-up it pops straight back. Otherwise it shows an exit confirmation
    // sheet whose dismiss only hides the sheet.
    val navigateBack: () -> Unit = {
        if (isSocialLoginUnfinishedSignUp) {
            onNavigationCommand(SystemNavigationCommand.NavigateBack)
        } else {
            bottomSheetHandler.showSheet(
                CreateAccountBottomSheetType.InfoSheet(
                    sheetType = InfoBottomSheetFactory.exitConfirmationSheet(
                        context,
                        onConfirm = {
                            if (viewModel.createAccountFlowData.isSocialLogin()) {
                                // Social flows sign out through the view model before going to the
                                // auth methods screen with the back stack cleared. The sheet is
                                // hidden after either branch.
                                viewModel.signOutAndNavigate(
                                    navigationCommand = AuthBaseNavigationCommand.ToAuthMethods(
                                        isReturning = true,
                                        clearBackStack = true
                                    ),
                                    screenEvent = screenEvent
                                )
                            } else {
                                // Non-social flows navigate directly, with no sign-out step.
                                onNavigationCommand(
                                    AuthBaseNavigationCommand.ToAuthMethods(
                                        isReturning = true,
                                        clearBackStack = true
                                    )
                                )
                            }

                            bottomSheetHandler.hideSheet()
                        },
                        onDismiss = bottomSheetHandler::hideSheet
                    )
                )
            )
        }
    }

    // System back is first offered to the sheet handler. navigateBack runs only when the
    // callback's flag is false and the loading overlay is not showing, so a back press during
    // loading does nothing beyond what goBack does.
    BackHandlerEffect {
        bottomSheetHandler.goBack { wasSheetHidden ->
            if (!wasSheetHidden && !isForgotPasswordLoadingShowing) {
                navigateBack()
            }
        }
    }

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        ModalBottomSheetLayout(
            sheetContent = {
                when (val bottomSheetType = bottomSheetHandler.current) {
                    is CreateAccountBottomSheetType.InfoSheet -> {
                        // Info sheets log through the view model directly, without the screen
                        // event wrapper used by onTermsCheck.
                        InfoSheetsComponent(
                            bottomSheetType = bottomSheetType.sheetType,
                            logEvent = viewModel::logEvent
                        )
                    }

                    // The terms sheet's cancel just hides it, which leaves the checkbox state in
                    // the footer untouched.
                    CreateAccountBottomSheetType.TermsSheet ->
                        TermsAndConditionsSheet(
                            onCancel = bottomSheetHandler::hideSheet
                        )

                    else -> Unit
                }
            },
            sheetState = bottomSheetHandler.sheetState,
            sheetGesturesEnabled = !isSheetIgnoredForBackHandler,
            dismissOnClickOutside = !isSheetIgnoredForBackHandler,
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Passed as onSignIn: the sign-in redirect signs out and navigates to the auth
                    // methods screen with the back stack cleared. Unlike the exit confirmation, it
                    // does not set isReturning.
                    val onSignOut: () -> Unit = {
                        viewModel.signOutAndNavigate(
                            navigationCommand = AuthBaseNavigationCommand.ToAuthMethods(
                                clearBackStack = true
                            ),
                            screenEvent = screenEvent
                        )
                    }

                    // onCancel and onBack are the same navigateBack lambda. onTermsCheck turns
                    // each event factory into a logged event by applying it to screenEvent.
                    CreateAccountScreenContent(
                        createAccountFlowData = viewModel.createAccountFlowData,
                        isSocialLoginUnfinishedSignUp = isSocialLoginUnfinishedSignUp,
                        listener = viewModel::createAccount,
                        onShowTermsSheet = {
                            bottomSheetHandler.showSheet(
                                CreateAccountBottomSheetType.TermsSheet
                            )
                        },
                        onSignIn = onSignOut,
                        onCancel = navigateBack,
                        onBack = navigateBack,
                        onTermsCheck = { logEvent -> viewModel.logEvent(logEvent(screenEvent)) }
                    )

                    // Declared after the content in the same Box, so the overlay draws above the
                    // form and covers it while it is visible.
                    AnimatedVisibility(
                        visible = isForgotPasswordLoadingShowing,
                        modifier = Modifier.fillMaxSize(),
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        FullScreenLoading()
                    }
                }
            }
        )
    }
}

@Composable
private fun UiStateObserver(
    viewModel: CreateAccountViewModel,
    onLoadingStateChanged: (Boolean) -> Unit,
    onNavigationCommand: (NavigationCommand) -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<CreateAccountBottomSheetType>,
) {
    val context = LocalContext.current

    // Keyed on Unit, so collection starts once and keeps the callbacks captured at first
    // composition. collectLatest cancels a still-running handleUiState when a newer state arrives.
    LaunchedEffect(Unit) {
        viewModel.uiState.collectLatest { uiState ->
            handleUiState(
                uiState = uiState,
                context = context,
                viewModel = viewModel,
                onLoadingStateChanged = onLoadingStateChanged,
                bottomSheetStateHandler = bottomSheetStateHandler,
                onNavigationCommand = onNavigationCommand
            )
        }
    }
}

/**
 * Shows a generic error sheet titled with global_oops and the given message, tagged ERROR for
 * analytics. It is internal so that state handling elsewhere can call it with this screen's sheet
 * handler.
 */
internal fun processErrorUiState(
    context: Context,
    message: String,
    onRetry: () -> Unit,
    bottomSheetHandler: BottomSheetHandler<CreateAccountBottomSheetType>,
) {
    val title = context.getString(R.string.global_oops)

    val infoSheet = InfoBottomSheetType.InfoSheet(
        title,
        message,
        InfoBottomSheetFactory.retryButton(
            context,
            {
                // Retry runs before the sheet hides. If onRetry shows another sheet through this
                // handler, the hideSheet call that follows can close it.
                onRetry()
                bottomSheetHandler.hideSheet()
            }
        ),
        InfoBottomSheetFactory.contactSupportButton(
            context,
            {
                // Contact support replaces the error sheet on the same handler. Because it is a
                // ContactSupportSheet, gestures and outside-tap dismissal turn off, and only its
                // close button hides it.
                val contactSheet = InfoBottomSheetType.ContactSupportSheet(
                    onCloseClick = bottomSheetHandler::hideSheet
                )
                bottomSheetHandler.showSheet(
                    CreateAccountBottomSheetType.InfoSheet(sheetType = contactSheet)
                )
            }
        ),
        AnalyticsInfoSheetType.ERROR
    )

    // Nothing is shown until this call, so the retry and support lambdas above capture the handler
    // and run only when tapped.
    bottomSheetHandler.showSheet(CreateAccountBottomSheetType.InfoSheet(sheetType = infoSheet))
}

/**
 * Stateless apart from the form state, focus manager and coroutine scope, so previews can drive it
 * with fixed flow data and no-op callbacks.
 */
@Composable
private fun CreateAccountScreenContent(
    createAccountFlowData: CreateAccountFlowData,
    isSocialLoginUnfinishedSignUp: Boolean,
    listener: (CreateAccountFormData) -> Unit,
    onShowTermsSheet: () -> Unit,
    onSignIn: () -> Unit,
    onCancel: () -> Unit,
    onBack: () -> Unit,
    onTermsCheck: (((screenEvent: DefaultScreenViewedEvent) -> AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    // Remembered here, so form input lives only as long as this composable. The form and the
    // submit path share this one instance.
    val formState = rememberCreateAccountFormState()
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Three cases. A social flow that is not an unfinished sign-up shows a close icon. An
        // unfinished sign-up shows a back arrow. Any other flow gets a spacer of the bar's button
        // height, which keeps the header at the same vertical position.
        if (createAccountFlowData.isSocialLogin() && !isSocialLoginUnfinishedSignUp) {
            TopNavigationBarWithActions(
                leftActionButtonIcon = R.drawable.ic_close,
                onLeftActionButtonClicked = onCancel,
            )
        } else if (isSocialLoginUnfinishedSignUp) {
            TopNavigationBar(
                onBackClick = onBack,
            )
        } else {
            Spacer(Modifier.height(PuraTheme.globalDimens.topNavigationBarButtonSize))
        }

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // isSocialLogin receives the unfinished-sign-up parameter, not the flow type. The
            // unfinished message flag comes only from SocialLogin flow data and is false for every
            // other flow.
            CreateAccountHeader(
                loginType = createAccountFlowData.loginType,
                customerEmail = createAccountFlowData.email,
                isSocialLogin = isSocialLoginUnfinishedSignUp,
                isShowUnfinishedSignUpMessage = (createAccountFlowData as? CreateAccountFlowData.SocialLogin)?.isUnfinishedSignUp ?: false
            )

            Spacer(Modifier.height(PuraTheme.globalDimens.padding28))

            CreateAccountForm(
                loginType = createAccountFlowData.loginType,
                customerData = createAccountFlowData.customerData,
                formState = formState,
                modifier = Modifier.fillMaxWidth().padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            )

            Spacer(Modifier.weight(1F))

            // Clearing focus closes the keyboard before the suspending submit. The remembered
            // scope belongs to this composition, so the submit is cancelled if the screen leaves
            // composition.
            val onSubmit: () -> Unit = {
                focusManager.clearFocus()

                coroutineScope.launch {
                    formState.submitCreateAccount(listener)
                }
            }

            CreateAccountFormFooter(
                loginType = createAccountFlowData.loginType,
                onSubmit = onSubmit,
                onTermsLinkClick = { focusManager.clearFocus(); onShowTermsSheet.invoke() },
                isSocialLoginBetaMode = isSocialLoginUnfinishedSignUp,
                onTermsCheck = onTermsCheck
            )

            // Only a non-social flow that is not an unfinished sign-up gets the cancel button.
            // Every other case gets the sign-in redirect instead.
            if (!isSocialLoginUnfinishedSignUp && !createAccountFlowData.isSocialLogin()) {
                val cancelText = stringResource(R.string.global_cancel)
                val cancelDescription = stringResource(R.string.cd_global_btn_cancel)

                // Logs a button-tap event named by the visible cancel text, then runs onCancel,
                // which is the screen's navigateBack.
                TextButton(
                    onClick = {
                        onTermsCheck { screenEvent ->
                            DefaultButtonTappedEvent(screenEvent, cancelText)
                        }
                        onCancel.invoke()
                    },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = PuraTheme.globalDimens.paddingSmall)
                        .semantics {
                            // Accessibility reads the separate cancel description string rather
                            // than the button text.
                            contentDescription = cancelDescription
                        },
                    size = ButtonSize.Medium(true),
                ) {
                    UnderlinedButtonTextNew(cancelText)
                }
            } else {
                // Logs the redirect tap, then runs onSignIn, which signs out and resets navigation
                // in the screen above.
                SignInRedirect(
                    logEvent = {
                        onTermsCheck { screenEvent ->
                            SignInRedirectTapped(screenEvent)
                        }
                        onSignIn.invoke()
                    },
                    modifier = Modifier.fillMaxWidth().padding(
                        start = PuraTheme.globalDimens.paddingLarge,
                        end = PuraTheme.globalDimens.paddingLarge,
                        top = PuraTheme.globalDimens.paddingNormal
                    )
                )
            }

            Spacer(Modifier.height(PuraTheme.globalDimens.padding40))
        }
    }
}

/**
 * Email/password flows get either a header that includes the customer email or a two-line
 * known-user header. Every other login type gets one social header line.
 */
@Composable
private fun ColumnScope.CreateAccountHeader(
    loginType: LoginType,
    customerEmail: String,
    isSocialLogin: Boolean,
    isShowUnfinishedSignUpMessage: Boolean
) {
    val commonModifier = Modifier
        .padding(
            start = PuraTheme.globalDimens.paddingLarge,
            end = PuraTheme.globalDimens.paddingLarge,
            top = PuraTheme.globalDimens.paddingLarge
        )

    if (loginType == LoginType.EMAIL_AND_PASSWORD) {
        if (isSocialLogin) {
            Text(
                text = stringResource(R.string.create_account_email_new_user_header, customerEmail),
                modifier = commonModifier,
                style = PuraTheme.typography.bodyXLarge
            )
        } else {
            Text(
                text = stringResource(R.string.create_account_email_known_user_header),
                modifier = commonModifier,
                style = PuraTheme.typography.bodyXLarge
            )

            Text(
                text = stringResource(R.string.create_account_email_known_user_description),
                modifier = Modifier.padding(
                    start = PuraTheme.globalDimens.paddingLarge,
                    end = PuraTheme.globalDimens.paddingLarge,
                    top = PuraTheme.globalDimens.padding12
                ),
                style = PuraTheme.typography.bodySmall
            )
        }
    } else {
        // Any login type other than GOOGLE, including any other non-email type, falls back to the
        // Facebook text.
        val socialLoginTypeText =
            if (loginType == LoginType.GOOGLE) {
                stringResource(R.string.create_account_social_login_google)
            } else {
                stringResource(R.string.create_account_social_login_facebook)
            }

        // Example: GOOGLE with the unfinished message flag set gives the unfinished header
        // formatted with the Google text. With the flag cleared, the regular social header is
        // used.
        val headerText =
            if (isShowUnfinishedSignUpMessage) {
                stringResource(
                    R.string.create_account_social_login_unfinished_header,
                    socialLoginTypeText
                )
            } else {
                stringResource(
                    R.string.create_account_social_login_header,
                    socialLoginTypeText
                )
            }

        Text(
            text = headerText,
            modifier = commonModifier,
            style = PuraTheme.typography.bodyXLarge
        )
    }
}

/**
 * Holds the terms checkbox state, which is saveable and starts unchecked. The submit button is
 * enabled only while the box is checked. Every interaction logs its event through onTermsCheck
 * before acting.
 */
@Composable
private fun ColumnScope.CreateAccountFormFooter(
    loginType: LoginType,
    onSubmit: () -> Unit,
    onTermsLinkClick: () -> Unit,
    isSocialLoginBetaMode: Boolean,
    onTermsCheck: (((screenEvent: DefaultScreenViewedEvent) -> AnalyticsEvent) -> Unit),
) {
    var termsChecked by rememberSaveable {
        mutableStateOf(false)
    }

    // Logs the toggle with its new value before updating state, so the event records the value
    // being set.
    val onCheck: (Boolean) -> Unit = { change ->
        onTermsCheck { event ->
            TermsAndConditionsToggled(
                source = event,
                isChecked = change
            )
        }
        termsChecked = change
    }

    // Logs the link tap, then opens the terms sheet through the caller, which clears focus first.
    val onTermsLinkClicked: () -> Unit = {
        onTermsCheck { event ->
            TermsAndConditionsLinkTapped(event)
        }
        onTermsLinkClick.invoke()
    }

    TermsAndConditionsCheckbox(
        checkState = termsChecked,
        onCheck = onCheck,
        onTermsLinkClick = onTermsLinkClicked,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = PuraTheme.globalDimens.paddingSmall,
                bottom = PuraTheme.globalDimens.paddingXsmall,
                start = PuraTheme.globalDimens.padding12,
                end = PuraTheme.globalDimens.paddingLarge
            )
    )

    // Example: email/password with beta mode false gives the finish strings. Beta mode true, or
    // any social login type, gives the create-account strings.
    val (submitButtonText, submitButtonContentDescription) =
        if (!isSocialLoginBetaMode && loginType == LoginType.EMAIL_AND_PASSWORD) {
            stringResource(R.string.create_account_email_know_user_btn_action) to
                    stringResource(R.string.cd_finish_btn)
        } else {
            stringResource(R.string.create_account_email_new_user_btn_action) to
                    stringResource(R.string.cd_create_account_btn)
        }

    // Logs a tap named by the resolved button text, then submits. Because the button is disabled
    // until the terms box is checked, neither step can run while it is unchecked.
    FilledButton(
        onClick = {
            onTermsCheck { event ->
                DefaultButtonTappedEvent(event, submitButtonText)
            }
            onSubmit()
        },
        modifier = Modifier.semantics {
            contentDescription = submitButtonContentDescription
        },
        enabled = termsChecked,
    ) {
        LowerCaseButtonText(submitButtonText)
    }
}

/**
 * Stateless: the checkbox shows checkState, and all changes go up through onCheck.
 */
@Composable
private fun TermsAndConditionsCheckbox(
    checkState: Boolean,
    onCheck: (Boolean) -> Unit,
    onTermsLinkClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        PuraCheckbox(
            checked = checkState,
            onCheckedChange = { change ->
                onCheck(change)
            }
        )

        val tcText = stringResource(R.string.create_account_email_terms_and_conditions)
        val tcLinkText =
            stringResource(R.string.create_account_email_terms_and_conditions_link)

        // Only the link substring inside the full terms sentence is underlined and clickable, and
        // it opens the terms sheet through onTermsLinkClick.
        TextWithClickableSubstring(
            text = tcText,
            clickableSubstring = tcLinkText,
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.paddingNormal
            ),
            spanStyle = SpanStyle(textDecoration = TextDecoration.Underline),
            textStyle = PuraTheme.typography.bodySmall,
            onClick = onTermsLinkClick
        )
    }
}

/**
 * The email/password flow with the flag false: spacer instead of top bar, cancel button below the
 * footer. All previews pass no-op callbacks, so nothing is logged or navigated.
 */
@Preview(showBackground = true)
@Composable
private fun CreateAccountScreenKnownUserPreview() {
    PuraTheme {
        CreateAccountScreenContent(
            createAccountFlowData = CreateAccountFlowData.EmailPassword(email = "user@example.com", sessionId = "", confirmationCode = "", customerData = null),
            isSocialLoginUnfinishedSignUp = false,
            listener = {},
            onShowTermsSheet = {},
            onSignIn = {},
            onCancel = {},
            onBack = {},
            onTermsCheck = {}
        )
    }
}

/**
 * The same email flow with the unfinished flag true: back-arrow bar, sign-in redirect and
 * create-account submit text, whatever the flow type.
 */
@Preview(showBackground = true)
@Composable
private fun CreateAccountScreenNewUserPreview() {
    PuraTheme {
        CreateAccountScreenContent(
            createAccountFlowData = CreateAccountFlowData.EmailPassword(email = "user@example.com", sessionId = "", confirmationCode = "", customerData = null),
            isSocialLoginUnfinishedSignUp = true,
            listener = {},
            onShowTermsSheet = {},
            onSignIn = {},
            onCancel = {},
            onBack = {},
            onTermsCheck = {}
        )
    }
}

/**
 * A Google social flow that is not unfinished: the header takes the social branch with the Google
 * text and the regular social header.
 */
@Preview(showBackground = true)
@Composable
private fun CreateAccountScreenSocialLoginUserPreview() {
    PuraTheme {
        CreateAccountScreenContent(
            createAccountFlowData = CreateAccountFlowData.SocialLogin(
                loginType = LoginType.GOOGLE,
                email = "user@example.com",
                cognitoUsername = "",
                customerData = null,
                isUnfinishedSignUp = false
            ),
            isSocialLoginUnfinishedSignUp = false,
            listener = {},
            onShowTermsSheet = {},
            onSignIn = {},
            onCancel = {},
            onBack = {},
            onTermsCheck = {}
        )
    }
}

/**
 * The flow data marks an unfinished sign-up while the parameter stays false. The header shows the
 * unfinished message, and the parts driven by the parameter stay as in the previous preview.
 */
@Preview(showBackground = true)
@Composable
private fun CreateAccountScreenUnfinishedSocialLoginUserPreview() {
    PuraTheme {
        CreateAccountScreenContent(
            createAccountFlowData = CreateAccountFlowData.SocialLogin(
                loginType = LoginType.GOOGLE,
                email = "user@example.com",
                cognitoUsername = "",
                customerData = null,
                isUnfinishedSignUp = true
            ),
            isSocialLoginUnfinishedSignUp = false,
            listener = {},
            onShowTermsSheet = {},
            onSignIn = {},
            onCancel = {},
            onBack = {},
            onTermsCheck = {}
        )
    }
}
