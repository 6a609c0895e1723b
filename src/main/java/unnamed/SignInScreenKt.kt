/*
 * Builds a sign-in screen: a themed scaffold holding Facebook and Google login buttons, an email
 * and password form, a forgot-password link and a sign-up link, each wired to a callback from the
 * caller. SignInScreen reads the view model's state only to show a progress overlay while it
 * equals ScreenStates.Loading; that state is not passed into the form. SignInContent holds the two
 * input field states and the focus manager, and every action clears focus before calling its
 * callback. SignInForm checks each field against a pattern and enables its button only when both
 * fields are valid, then hands the typed text on as SignInCredentials.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.R
import com.daldevio.base.R as BaseR
import com.daldevio.base.analytics.SignInScreenEvent
import com.daldevio.base.utility.DaldeVioConfig

@Composable
fun SignInScreen(
    onSignInClick: (SignInCredentials) -> Unit,
    onFacebookLoginClick: () -> Unit,
    onGoogleLoginClick: () -> Unit,
    onForgotPasswordClick: () -> Unit,
    onSignUpHereClick: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: SignInViewModel
) {
    // Runs on every composition of this screen, with a fresh SignInScreenEvent and the lifecycle
    // owner from the current composition.
    UiEventLog(SignInScreenEvent(), LocalLifecycleOwner.current)
    // Collection runs only while the lifecycle is at least STARTED, and each new value read
    // through the delegate recomposes this function.
    val state by viewModel.state.collectAsStateWithLifecycle()

    DaldeVioTheme {
        Scaffold { contentPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            ) {
                // Box stacks its children in order, so the progress indicator declared after this
                // is drawn on top of the content, at the Box's default top-start alignment.
                SignInContent(
                    onSignInClick = onSignInClick,
                    onFacebookLoginClick = onFacebookLoginClick,
                    onGoogleLoginClick = onGoogleLoginClick,
                    onForgotPasswordClick = onForgotPasswordClick,
                    onSignUpHereClick = onSignUpHereClick,
                    onBackClick = onBackClick
                )
                // Overlay faded in over the content while the screen is loading
                AnimatedVisibility(
                    visible = state == ScreenStates.Loading,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

@Composable
private fun SignInContent(
    onSignInClick: (SignInCredentials) -> Unit,
    onFacebookLoginClick: () -> Unit,
    onGoogleLoginClick: () -> Unit,
    onForgotPasswordClick: () -> Unit,
    onSignUpHereClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Both field states are created here and passed into SignInForm, so the text and validity the
    // form reads belong to this composable.
    val emailState = rememberInputFieldState()
    val passwordState = rememberInputFieldState()
    // Shared by every click handler below, so any tap on a login, sign-in or link action first
    // takes focus away from whichever text field holds it.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .background(color = theme.colors.background)
    ) {
        TopNavigationBarWithLogo(
            onBackClick = onBackClick
        )

        // Scrolls vertically so the lower buttons and links stay reachable when the content is
        // taller than the space available.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(theme.dimens.medium))

            FacebookLoginButton(
                { clickFacebookLogin(focusManager, onFacebookLoginClick) },
                true
            )

            Spacer(modifier = Modifier.height(theme.dimens.large))

            GoogleLoginButton(
                { clickGoogleLogin(focusManager, onGoogleLoginClick) },
                true
            )

            LoginOptionsDivider(modifier = Modifier.padding(theme.dimens.medium))

            // Clears focus before forwarding the credentials, matching the other actions on this
            // screen.
            SignInForm(
                emailState = emailState, passwordState = passwordState, onSignInClick = { credentials ->
                    focusManager.clearFocus()
                    onSignInClick(credentials)
                },
                modifier = Modifier.padding(horizontal = theme.dimens.medium)
            )

            Spacer(modifier = Modifier.height(theme.dimens.xLarge))

            ButtonText(onClick = {
                clickForgotPassword(
                    focusManager, onForgotPasswordClick
                )
            }) {
                TextComposable(text = stringResource(R.string.sign_in_forgot_password))
            }

            Spacer(modifier = Modifier.height(theme.dimens.xxLarge))

            // Only the clickable substring gets the bold, underlined black span; the rest of the
            // text uses the body style.
            TextWithClickableSubstring(
                text = stringResource(R.string.sign_in_sign_up_action),
                clickableText = stringResource(R.string.sign_in_sign_up_action_clickable),
                style = theme.typography.body,
                clickableStyle = SpanStyle(
                    color = colorResource(R.color.black),
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.Underline
                ),
                modifier = Modifier.padding(horizontal = theme.dimens.medium),
                onClick = {
                    clickSignUpHere(
                        focusManager, onClick = onSignUpHereClick
                    )
                })

            Spacer(modifier = Modifier.height(theme.dimens.xxLarge))
        }
    }
}

/**
 * Each of the four click helpers does the same two steps, clearing focus and then calling the
 * caller's action, so focus is gone before that action runs.
 */
private fun clickFacebookLogin(focusManager: FocusManager, onClick: () -> Unit) {
    focusManager.clearFocus()
    onClick()
}

private fun clickForgotPassword(focusManager: FocusManager, onClick: () -> Unit) {
    focusManager.clearFocus()
    onClick()
}

private fun clickGoogleLogin(focusManager: FocusManager, onClick: () -> Unit) {
    focusManager.clearFocus()
    onClick()
}

private fun clickSignUpHere(focusManager: FocusManager, onClick: () -> Unit) {
    focusManager.clearFocus()
    onClick()
}

@Composable
internal fun SignInForm(
    emailState: InputFieldState,
    passwordState: InputFieldState,
    onSignInClick: (SignInCredentials) -> Unit,
    modifier: Modifier = Modifier,
) {

    // Looked up again in the form because it is also used on its own, for example when the form is
    // placed without SignInContent; here it drives the email field's Next key.
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier
    ) {
        TextComposable(
            text = stringResource(R.string.sign_in_header),
            style = theme.typography.headline,
        )

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))

        // Resolved outside the semantics block because stringResource is composable and cannot be
        // called inside that lambda.
        val emailDescription = stringResource(R.string.cd_email_input_field)
        // The validator returns true only when the whole input matches CONFIG_EMAIL_PATTERN,
        // because matcher().matches() needs a full match. For example, an input that contains a
        // valid address followed by extra text fails.
        VcTextField(
            validators = listOf(
                ValiTextValidator(message = stringResource(BaseR.string.error_invalid_email)) { email ->
                    DaldeVioConfig.CONFIG_EMAIL_PATTERN.matcher(email).matches()
                }
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            ),
            modifier = Modifier.semantics {
                // Gives the field an accessibility label, since the leading icon's
                // contentDescription is null.
                contentDescription = emailDescription
            },
            state = emailState,
            leadingIcon = {
                Icon(imageVector = Icons.Outlined.Email, contentDescription = null)
            },
            singleLine = true,
        )

        val passwordDescription = stringResource(R.string.cd_password_input_field)
        // The password is checked the same way against CONFIG_PASSWORD_PATTERN. No keyboardActions
        // are passed, so what the Done key does is left to PasswordTextField.
        PasswordTextField(
            validators = listOf(
                ValiTextValidator(message = stringResource(BaseR.string.error_password)) { password ->
                    DaldeVioConfig.CONFIG_PASSWORD_PATTERN.matcher(password).matches()
                }
            ),
            label = stringResource(R.string.form_password),
            imeAction = ImeAction.Done,
            modifier = Modifier.semantics {
                // Same accessibility labelling as the email field, using the description resolved
                // just above.
                contentDescription = passwordDescription
            },
            state = passwordState,
        )

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

        // The enabled flag is recomputed on each composition from both states' isValid. The click
        // builds SignInCredentials from the text at the moment of the click, passing it as typed,
        // without trimming.
        FilledButton(
            padding = dimensionResource(R.dimen.padding_none),
            size = ButtonSize.LARGE,
            isEnabled = emailState.isValid && passwordState.isValid,
            onClick = {
                onSignInClick(
                    SignInCredentials(
                        emailState.text, passwordState.text
                    )
                )
            }
        ) {
            // The button label comes from a string resource, so the displayed wording is set in
            // resources and not in this code.
            TextComposable(text = stringResource(R.string.sign_in_action))
        }
    }
}
