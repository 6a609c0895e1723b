/*
 * Lets the user sign in with an email address, Facebook or Google, and turns the view model's UI
 * state into sheets, navigation and a loading overlay. AuthMethodsScreen collects the state, and a
 * LaunchedEffect keyed on it does two things: it shows an error sheet through processErrorState,
 * and it sends success states to handleEmailVerifiedState or handleSocialVerifiedState, which
 * navigate. AuthMethodsScreenContent holds only the email field and the buttons, and passes a
 * validated address or a social tap up through callbacks. One bottom sheet handler is shared by
 * the effect, the back handler and the sheet layout, so a state other than Error closes any open
 * sheet.
 */
package com.daldevio.auth.authmethods

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoSheetsComponent
import com.daldevio.auth.common.SocialLoginResult
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.AuthMethodTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.AuthMethodsScreen
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.getActivity
import com.daldevio.base.utility.CONFIG_EMAIL_PATTERN
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import timber.log.Timber
import androidx.activity.compose.BackHandler as BackHandlerEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.designsystem.components.FullScreenLoading

/**
 * Tap handlers always log an AuthMethodTapped event first and then start the chosen flow. Social
 * sign-in starts only when getActivity resolves the context to an activity; otherwise the tap is
 * logged and nothing else happens.
 */
@Composable
fun AuthMethodsScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: AuthMethodsViewModel = koinViewModel(),
) {

    // Remembered so the screen log and every AuthMethodTapped source use the same event instance
    // across recompositions.
    val authMethodsScreen = remember {
        AuthMethodsScreen(AnalyticsAppFlow.AUTH_FLOW_V2)
    }

    AnalyticsScreenLog(authMethodsScreen, LocalLifecycleOwner.current)

    // Kept as a State rather than delegated with by, so lambdas such as the back handler read
    // uiState.value when they run, not when they were created.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    val bottomSheetHandler =
        rememberBottomSheetHandler<InfoBottomSheetType>()
    // While the contact support sheet is current, both sheet gestures and cancelling are turned
    // off. It can then be left only through its own callback or a back press, which both go
    // through handler.goBack.
    val isContactSupportSheetShowing by remember(bottomSheetHandler.current) {
        derivedStateOf {
            bottomSheetHandler.current is InfoBottomSheetType.ContactSupportSheet
        }
    }

    // Loading and both success states show the overlay. The overlay therefore stays up while
    // navigation happens and until resetUiState moves the state on. Error and every other state
    // hide it.
    val shouldShowLoading by remember(uiState.value) {
        derivedStateOf {
            when (uiState.value) {
                is AuthMethodsScreenUiState.Loading,
                is AuthMethodsScreenUiState.SocialAccountVerificationSuccessful,
                is AuthMethodsScreenUiState.EmailAccountVerificationSuccessful -> true

                else -> false
            }
        }
    }

    val context = LocalContext.current
    // Runs again only when the state value changes, and the two when blocks run in order. The
    // first shows the error sheet, or hides a visible sheet for any other state. The second
    // navigates for the two success states.
    LaunchedEffect(uiState.value) {
        when (val currentState = uiState.value) {
            is AuthMethodsScreenUiState.Error -> {
                // The retry and verify callbacks are passed in so processErrorState never touches
                // the view model or the activity directly.
                processErrorState(
                    state = currentState,
                    handler = bottomSheetHandler,
                    context = context,
                    onVerify = viewModel::verifyEmail,
                    onRetry = { loginType ->
                        when (loginType) {
                            // A social retry repeats the same activity-based sign-in as the first
                            // tap, and it does nothing if no activity is found.
                            LoginType.GOOGLE -> context.getActivity()?.let(viewModel::signInWithGoogle)
                            LoginType.FACEBOOK -> context.getActivity()?.let(viewModel::signInWithFacebook)
                            // Email retries go through onVerify in processErrorState, so this
                            // branch covers the one enum value that social retries never carry; it
                            // logs under the AUTH domain before throwing.
                            LoginType.EMAIL_AND_PASSWORD -> {
                                Timber.e(
                                    Domain.AUTH,
                                    "AuthMethodsScreen",
                                    "Unexpected EMAIL_AND_PASSWORD login type",
                                    null,
                                    "onRetrySocialLogin"
                                )
                                throw IllegalArgumentException("Email/Password login type not expected")
                            }
                        }
                    },
                    onReset = viewModel::resetUiState
                )
            }

            else -> {
                // Closes the error sheet once the state leaves Error, for example after a sheet
                // button or a dismissal calls resetUiState.
                if (bottomSheetHandler.sheetState.isVisible()) {
                    bottomSheetHandler.hideSheet()
                }
            }
        }

        // Each success handler navigates first and may then reset the state.
        // handleSocialVerifiedState skips the reset for AccountExists.
        when (val verificationState = uiState.value) {
            is AuthMethodsScreenUiState.EmailAccountVerificationSuccessful -> {
                handleEmailVerifiedState(
                    verificationState, onNavigationCommand, viewModel::resetUiState
                )
            }

            is AuthMethodsScreenUiState.SocialAccountVerificationSuccessful -> {
                handleSocialVerifiedState(
                    verificationState, onNavigationCommand, viewModel::resetUiState
                )
            }

            else -> {}
        }
    }

    // Back press first goes back within the sheets; only leaves the screen when no sheet consumed it.
    BackHandlerEffect {
        // goBack reports whether it stepped to another sheet. If it did not, and no request is in
        // flight, the screen goes to auth home. Only Loading blocks this; the success states do
        // not.
        bottomSheetHandler.goBack { didMoveToNewSheet ->
            if (!didMoveToNewSheet && uiState.value !is AuthMethodsScreenUiState.Loading) {
                onNavigationCommand(AuthBaseNavigationCommand.ToAuthHome(true, true))
            }
        }
    }

    // Dismissing the sheet by gesture calls resetUiState. The new non-error state then reaches the
    // effect's hide branch.
    Scaffold { paddingValues ->
        ModalBottomSheetLayout(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
            sheetState = bottomSheetHandler.sheetState,
            onDismiss = {
                viewModel.resetUiState()
            },
            sheetGesturesEnabled = !isContactSupportSheetShowing,
            sheetContent = {
                bottomSheetHandler.current?.let { sheetType ->
                    InfoSheetsComponent(sheetType, viewModel::logEvent)
                }
            },
            isCancelable = !isContactSupportSheetShowing
        ) {
            // The Box stacks the loading overlay on top of the form so that, while visible, it
            // covers the whole area inside the scaffold padding.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // The top bar's back arrow navigates straight to auth home. Unlike the system back
                // press, it neither unwinds sheets nor checks for Loading.
                AuthMethodsScreenContent(
                    onContinueClick = { email ->
                        viewModel.logEvent(
                            AuthMethodTapped(
                                source = authMethodsScreen,
                                authMethod = AuthMethod.FREE_FORM,
                            )
                        )
                        viewModel.verifyEmail(email)
                    },
                    onFacebookClick = {
                        viewModel.logEvent(
                            AuthMethodTapped(
                                source = authMethodsScreen,
                                authMethod = AuthMethod.FACEBOOK,
                            )
                        )
                        context.getActivity()?.let { activity ->
                            viewModel.signInWithFacebook(activity)
                        }
                    },
                    onGoogleClick = {
                        viewModel.logEvent(
                            AuthMethodTapped(
                                source = authMethodsScreen,
                                authMethod = AuthMethod.GOOGLE,
                            )
                        )
                        context.getActivity()?.let { activity ->
                            viewModel.signInWithGoogle(activity)
                        }
                    },
                    onBackClick = { onNavigationCommand(AuthBaseNavigationCommand.ToAuthHome(true, true)) },
                )
                // Fades the full-screen loader in and out as shouldShowLoading flips, without
                // removing the form underneath.
                AnimatedVisibility(
                    visible = shouldShowLoading,
                    modifier = Modifier.fillMaxSize(),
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
 * Owns only the email input state and reports user intent upward. It has no knowledge of the view
 * model, which lets the preview render it with empty lambdas.
 */
@Composable
private fun AuthMethodsScreenContent(
    onContinueClick: (String) -> Unit,
    onFacebookClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // The same horizontal padding is used for the title, the email field and the divider text, so
    // their left and right edges line up.
    val keyboardHorizontalPadding = PuraTheme.globalDimens.paddingLarge
    val coroutineScope = rememberCoroutineScope()
    // Automatic validation is off, so no error appears while typing. The field is checked only
    // when Continue calls validate().
    val emailState = rememberValiTextInputState(automaticValidationEnabled = false)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            onBackClick = onBackClick
        )

        Text(
            text = stringResource(id = R.string.login_enter_your_email),
            modifier = Modifier.padding(
                start = keyboardHorizontalPadding,
                top = PuraTheme.globalDimens.paddingLarge,
                end = keyboardHorizontalPadding,
                bottom = PuraTheme.globalDimens.paddingNormal,
            ),
            style = PuraTheme.typography.bodyXLarge,
        )

        val emailContentDescription = stringResource(R.string.cd_email_input_field)
        val invalidEmailErrorMessage = stringResource(id = R.string.login_invalid_email_error)
        ValiOutlinedTextInput(
            modifier = Modifier
                .semantics {
                    contentDescription = emailContentDescription
                }
                .padding(
                    start = keyboardHorizontalPadding,
                    end = keyboardHorizontalPadding,
                    bottom = PuraTheme.globalDimens.paddingXsmall,
                ),
            state = emailState,
            validators = listOf(
                ValiTextValidator(error = invalidEmailErrorMessage) {
                    // matcher(...).matches() requires the whole string to fit the pattern, not
                    // just a substring of it.
                    CONFIG_EMAIL_PATTERN.matcher(it).matches()
                }
            ),
            onValueChange = { value ->
                emailState.value = value.trim()
            },
            label = {
                Text(text = stringResource(id = R.string.login_email_label))
            },
            options = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            singleLine = true,
        )

        val continueButtonContentDescription = stringResource(R.string.cd_continue_with_email)
        // The button is always enabled. Bad input is rejected when it is clicked, by validate(),
        // which then shows invalidEmailErrorMessage.
        FilledButton(
            modifier = Modifier.semantics {
                contentDescription = continueButtonContentDescription
            },
            enabled = true,
            onClick = {
                coroutineScope.launch {
                    // Focus is cleared before validating, and validation runs in a coroutine from
                    // rememberCoroutineScope, which is tied to this composition.
                    focusManager.clearFocus()

                    // onContinueClick fires only when validation passes and the value is not null,
                    // so an empty or invalid field sends nothing.
                    if (emailState.validate()) {
                        emailState.value?.let(onContinueClick)
                    }
                }
            },
        ) {
            Text(text = stringResource(id = R.string.login_continue_btn))
        }

        Text(
            text = stringResource(id = R.string.login_or_divider),
            modifier = Modifier
                .padding(
                    horizontal = keyboardHorizontalPadding,
                    vertical = PuraTheme.globalDimens.padding20,
                )
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodySmall,
        )

        // Each social button clears focus from the email field before calling its handler, so the
        // field is no longer focused when the provider flow starts.
        SocialLoginButton(
            text = stringResource(id = R.string.login_facebook_btn),
            imageRes = R.drawable.ic_facebook,
            contentDescription = stringResource(R.string.cd_continue_with_facebook),
            onClickListener = {
                focusManager.clearFocus()
                onFacebookClick()
            },
        )

        Spacer(
            modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal)
        )
        SocialLoginButton(
            text = stringResource(id = R.string.login_google_btn),
            imageRes = R.drawable.ic_google,
            contentDescription = stringResource(R.string.cd_continue_with_google),
            onClickListener = {
                focusManager.clearFocus()
                onGoogleClick()
            },
        )

        Spacer(
            modifier = Modifier.height(PuraTheme.globalDimens.padding40),
        )
    }
}

/**
 * Renders only the stateless content, so no view model, sheet handler or navigation is needed.
 */
@Preview(showBackground = true)
@Composable
fun AuthMethodsScreenPreview(
    modifier: Modifier = Modifier,
) {
    PuraTheme {
        AuthMethodsScreenContent(
            onContinueClick = {},
            onFacebookClick = {},
            onGoogleClick = {},
            onBackClick = {},
        )
    }
}

/**
 * Lays out the icon, a centered label and a closing spacer inside an outlined button.
 * mergeDescendants makes accessibility services treat the button and its children as one node with
 * the given description; the image's empty description keeps it from adding its own.
 */
@Composable
private fun SocialLoginButton(
    text: String,
    @DrawableRes imageRes: Int,
    contentDescription: String,
    onClickListener: () -> Unit,
) {
    // The icon size comes from a dimension resource rather than the theme's global dimensions.
    val iconSize = dimensionResource(R.dimen.social_login_button_icon_size)
    OutlinedButton(
        modifier = Modifier
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
            },
        onClick = onClickListener,
        size = ButtonSize.Medium(),
    ) {
        Image(
            modifier = Modifier.size(iconSize),
            painter = painterResource(imageRes),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.width(width = PuraTheme.globalDimens.paddingSmall))
        // weight(1f) gives the label all the width left between the icon and the trailing spacer.
        // Ellipsis cuts long labels rather than letting them wrap.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                style = PuraTheme.typography.bodySmallSemiBold,
            )
        }
        // Mirrors the spacer after the icon, so the label keeps the same gap from the button's
        // right edge.
        Spacer(modifier = Modifier.width(width = PuraTheme.globalDimens.paddingSmall))
    }
}

/**
 * Uses a fixed English label, but reads the content description from resources as the real screen
 * does.
 */
@Preview
@Composable
private fun SocialLoginButtonPreview(
    modifier: Modifier = Modifier,
) {
    PuraTheme {
        SocialLoginButton(
            text = "Facebook",
            imageRes = R.drawable.ic_facebook,
            contentDescription = stringResource(R.string.cd_continue_with_facebook),
            onClickListener = {},
        )
    }
}

/**
 * EmailConfirmationNeeded leads to the confirmation step and carries the email and session id.
 * Every other result leads to the email account step with the email only.
 */
private fun handleEmailVerifiedState(
    state: AuthMethodsScreenUiState.EmailAccountVerificationSuccessful,
    onNavigationCommand: (NavigationCommand) -> Unit,
    onReset: () -> Unit
) {
    val result = state.result

    if (result is VerifyEmailAccountResult.EmailConfirmationNeeded) {
        onNavigationCommand(
            AuthMethodsNavigationCommand.EmailConfirmationNeeded(
                email = result.email,
                sessionId = result.sessionId
            )
        )
    } else {
        onNavigationCommand(
            AuthMethodsNavigationCommand.EmailAccount(
                email = result.email,
            )
        )
    }

    // Runs for both outcomes. It moves the state out of the success value, which clears the
    // loading overlay and keeps the same result from being handled again.
    onReset()
}

// Shows the error sheet with a retry or dismiss action and a contact-support action.
private fun processErrorState(
    state: AuthMethodsScreenUiState.Error,
    handler: BottomSheetHandler<InfoBottomSheetType>,
    context: Context,
    onVerify: (String) -> Unit,
    onRetry: (LoginType) -> Unit,
    onReset: () -> Unit
) {
    // canTryAgain picks the primary button: a retry matching the login kind, or a plain dismiss.
    // Each action resets the state, hides the sheet and only then, for a retry, starts the request
    // again.
    val infoSheetPrimaryButtonDetails = if (state.canTryAgain) {
        when (val loginType = state.loginType) {
            is AuthMethodsLoginType.EmailAccount -> {
                InfoBottomSheetFactory.tryAgainButton(
                    context,
                    {
                        onReset()
                        handler.hideSheet()
                        // Retries with the same address stored in the error's login type, so the
                        // user does not have to type it again.
                        onVerify(loginType.email)
                    }
                )
            }

            is AuthMethodsLoginType.SocialAccount -> {
                InfoBottomSheetFactory.tryAgainButton(
                    context,
                    {
                        onReset()
                        handler.hideSheet()
                        // Passes the provider's LoginType on to the screen's onRetry, which looks
                        // up the activity and restarts Google or Facebook sign-in.
                        onRetry(loginType.loginType)
                    }
                )
            }
        }
    } else {
        InfoBottomSheetFactory.dismissButton(
            context,
            {
                onReset()
                handler.hideSheet()
            }
        )
    }

    // The error sheet and its two buttons are built anew on each call, so title and body always
    // come from the current Error state.
    handler.showSheet(
        InfoBottomSheetType.InfoSheet(
            title = state.title,
            body = state.message,
            primaryButtonDetails = infoSheetPrimaryButtonDetails,
            secondaryButtonDetails = InfoBottomSheetFactory.contactSupportButton(
                context,
                {
                    // Shows the contact support sheet over the error sheet; its callback calls
                    // handler.goBack(), the same step the system back press uses to move between
                    // sheets.
                    handler.showSheet(
                        InfoBottomSheetType.ContactSupportSheet {
                            handler.goBack()
                        }
                    )
                },
            ),
            analyticsSheetType = AnalyticsInfoSheetType.ERROR
        )
    )
}

/**
 * Maps each social login result to a destination. AccountExists goes to the main screen without
 * calling onReset, while CustomerMatched and AccountIncomplete hand on the provider's profile data
 * and then reset the state.
 */
private fun handleSocialVerifiedState(
    state: AuthMethodsScreenUiState.SocialAccountVerificationSuccessful,
    onNavigationCommand: (NavigationCommand) -> Unit,
    onReset: () -> Unit
) {
    when (val result = state.result) {
        is SocialLoginResult.AccountExists -> {
            onNavigationCommand(
                AuthBaseNavigationCommand.ToMainScreen
            )
        }

        is SocialLoginResult.CustomerMatched -> {
            // A matched customer goes to the social account step with the names, email,
            // cognitoUsername and customerData from the result.
            onNavigationCommand(
                AuthMethodsNavigationCommand.SocialAccount(
                    loginType = result.loginType,
                    firstName = result.firstName,
                    lastName = result.lastName,
                    email = result.email,
                    cognitoUsername = result.cognitoUsername,
                    customerData = result.customerData,
                )
            )
            onReset()
        }

        is SocialLoginResult.AccountIncomplete -> {
            // An incomplete account goes to a separate step but carries the same fields as
            // CustomerMatched.
            onNavigationCommand(
                AuthMethodsNavigationCommand.SocialAccountIncomplete(
                    loginType = result.loginType,
                    firstName = result.firstName,
                    lastName = result.lastName,
                    email = result.email,
                    cognitoUsername = result.cognitoUsername,
                    customerData = result.customerData,
                )
            )
            onReset()
        }
    }
}
