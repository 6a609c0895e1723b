/*
 * Builds the sign-up screen in Compose. SignUpScreen logs a screen analytics event, watches the
 * view model's screen state and hosts SignUpContent, with a progress indicator that fades in over
 * it while the state is Loading. Each sign-up choice (email form, Facebook or Google) is wrapped
 * as TermsAndConditionsDialogData and kept in saveable state, which opens the terms dialog. Only
 * accepting that dialog calls the matching outer callback, and accepting or dismissing clears the
 * state again. SignUpContent owns the five field states and lays out the social buttons, the form
 * and the sign-in link, while SignUpForm attaches validators and focus movement and enables the
 * create-account button only when all five fields are valid.
 */
package unnamed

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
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
import com.daldevio.base.R
import com.daldevio.base.analytics.SignUpScreenEvent
import com.daldevio.base.utility.DaldeVioConfig

/**
 * The three sign-up callbacks are never called straight from the content, only after the terms
 * dialog is accepted, whereas onSignInClick and onBackClick pass through unchanged.
 */
@Composable
fun SignUpScreen(
    onCreateAccountClick: (UserSignUpData) -> Unit,
    onFacebookLoginClick: () -> Unit,
    onGoogleLoginClick: () -> Unit,
    onSignInClick: () -> Unit,
    onOpenTermsOfService: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: SignUpViewModel,
) {
    val owner = LocalLifecycleOwner.current
    // The owner comes from the composition local, so AnalyticsScreenLog is given the lifecycle of
    // whatever hosts this screen.
    AnalyticsScreenLog(SignUpScreenEvent(), lifecycleOwner = owner)

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED; here the
    // state only drives the loading overlay.
    val screenState by viewModel.screenState.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    // Null means no dialog is shown; rememberSaveable keeps a pending choice across configuration
    // changes, so the dialog reappears after, for example, a rotation.
    var termsAndConditionsData by rememberSaveable {
        mutableStateOf<TermsAndConditionsDialogData?>(null)
    }

    // Every sign-up path has to pass the terms dialog first
    val handleTermsAndConditionsAccepted = { data: TermsAndConditionsDialogData ->
        viewModel.trackSignUpTapped(data.signUpMethod)
        focusManager.clearFocus()
        termsAndConditionsData = data
    }

    // The theme wraps both the scaffold and the dialog, so PuraTheme values resolve in each.
    ProvidePuraTheme {
        Scaffold { contentPadding ->
            Box(modifier = Modifier.fillMaxSize().padding(contentPadding)) {
                // Every action that creates an account is routed through
                // handleTermsAndConditionsAccepted. Tapping Google, for example, tracks the Google
                // method, clears focus and sets the state to Google, which composes the dialog
                // below.
                SignUpContent(
                    onSubmit = { signUpData ->
                        handleTermsAndConditionsAccepted(TermsAndConditionsDialogData.EmailPassword(signUpData))
                    },
                    onFacebookLoginClick = {
                        handleTermsAndConditionsAccepted(TermsAndConditionsDialogData.Facebook)
                    },
                    onGoogleLoginClick = {
                        handleTermsAndConditionsAccepted(TermsAndConditionsDialogData.Google)
                    },
                    onSignInClick = onSignInClick,
                    onBackClick = onBackClick,
                )

                // Declared after SignUpContent inside the same Box, so it draws on top of the
                // content at the Box's default top-start alignment.
                AnimatedVisibility(
                    visible = screenState == ScreenStates.Loading,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) { CircularProgressIndicator() }
            }
        }

        // The dialog exists in the composition only while a choice is pending; termsData is the
        // non-null value read in this composition.
        termsAndConditionsData?.let { termsData ->
            val onTermsAccepted = {
                when (termsAndConditionsData) {
                    is TermsAndConditionsDialogData.EmailPassword -> {
                        // The when tests the delegated state property, which Kotlin cannot
                        // smart-cast, so the form data is taken from the let parameter through an
                        // explicit cast.
                        val signUpData = (termsData as TermsAndConditionsDialogData.EmailPassword).data
                        // The data is what the form held when it was submitted; later edits to the
                        // fields do not change it.
                        onCreateAccountClick(signUpData)
                    }
                    // Social choices carry no data, so they simply call the outer login callback.
                    // Afterwards the state is set to null, which removes the dialog.
                    TermsAndConditionsDialogData.Facebook -> onFacebookLoginClick()
                    TermsAndConditionsDialogData.Google -> onGoogleLoginClick()
                    else -> Unit
                }
                termsAndConditionsData = null
            }
            // Dismissing only clears the state and calls none of the sign-up callbacks, so
            // declining the terms cancels the attempt; the tap was already tracked before the
            // dialog opened.
            TermsAndConditionsDialog(
                onTermsAccepted = onTermsAccepted,
                onOpenTermsOfService = onOpenTermsOfService,
                onDismiss = { termsAndConditionsData = null }
            )
        }
    }
}

/**
 * Lays out the body without knowing about the terms dialog; every action first clears focus and
 * then calls the callback it was given.
 */
@Composable
private fun SignUpContent(
    onSubmit: (UserSignUpData) -> Unit,
    onFacebookLoginClick: () -> Unit,
    onGoogleLoginClick: () -> Unit,
    onSignInClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // These field states are held here and passed down, so SignUpForm reads and validates them but
    // does not create them.
    val firstNameTextFieldState = rememberValiTextFieldState()
    val lastNameTextFieldState = rememberValiTextFieldState()
    val emailTextFieldState = rememberValiTextFieldState()
    val passwordTextFieldState = rememberValiTextFieldState()
    val confirmPasswordTextFieldState = rememberValiTextFieldState()
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .background(PuraTheme.colors.background),
    ) {
        // Placed outside the scrolling column, so the back bar stays fixed while the content below
        // it scrolls.
        TopNavigationBar(onBackClick = onBackClick)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(PuraTheme.dimens.spacingMedium))
            // Focus is cleared before the callback so no text field keeps focus or the keyboard
            // while the dialog opens.
            FacebookLogin(
                {
                    focusManager.clearFocus()
                    onFacebookLoginClick()
                },
                false
            )
            Spacer(modifier = Modifier.height(PuraTheme.dimens.spacingSmall))
            GoogleLogin(
                {
                    focusManager.clearFocus()
                    onGoogleLoginClick()
                },
                false
            )
            LoginDivider(modifier = Modifier.padding(PuraTheme.dimens.spacingMedium))

            // Submission clears focus and forwards the built UserSignUpData unchanged.
            SignUpForm(
                firstName = firstNameTextFieldState,
                lastName = lastNameTextFieldState,
                email = emailTextFieldState,
                password = passwordTextFieldState,
                confirmPassword = confirmPasswordTextFieldState,
                onSubmit = { signUpData ->
                    focusManager.clearFocus()
                    onSubmit(signUpData)
                },
                modifier = Modifier.padding(horizontal = PuraTheme.dimens.spacingMedium)
            )
            Spacer(modifier = Modifier.height(PuraTheme.dimens.spacingLarge))

            // Only the substring part of the text gets the bold, underlined black style and
            // triggers sign-in.
            TextWithClickableSubstring(
                text = stringResource(R.string.sign_up_sign_in_action),
                substring = stringResource(R.string.sign_up_sign_in_action_clickable),
                modifier = Modifier.padding(horizontal = PuraTheme.dimens.spacingMedium),
                substringStyle = SpanStyle(
                    color = colorResource(ColorTokens.black),
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.Underline,
                ),
                style = PuraTheme.typography.body,
                substringClickAction = {
                    focusManager.clearFocus()
                    onSignInClick()
                }
            )

            Spacer(modifier = Modifier.height(PuraTheme.dimens.spacingLarge))
        }
    }
}

/**
 * Renders the four inputs and the confirmation input, each with its validators, and builds
 * UserSignUpData from the field values when the enabled button is pressed.
 */
@Composable
private fun SignUpForm(
    firstName: TextFieldState,
    lastName: TextFieldState,
    email: TextFieldState,
    password: TextFieldState,
    confirmPassword: TextFieldState,
    onSubmit: (UserSignUpData) -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.sign_up_form_header),
            style = PuraTheme.typography.headline,
        )

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))
        val firstNameDescription = stringResource(R.string.cd_first_name_input_field)
        // The first name needs at least two characters: "A" fails and "Al" passes.
        ValiTextInput(
            modifier = Modifier.semantics {
                contentDescription = firstNameDescription
            },
            value = firstName,
            validators = listOf(
                ValiTextValidator(
                    stringResource(R.string.fragment_auth_sign_up_min_length_first_name),
                    { it.length >= 2 }),
            ),
            labelText = { Text(text = stringResource(R.string.form_first_name)) },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            ),
            isEnabled = true,
        )
        val lastNameDescription = stringResource(R.string.cd_last_name_input_field)
        // Uses the same two-character minimum as the first name, but with its own error message.
        ValiTextInput(
            modifier = Modifier.semantics {
                contentDescription = lastNameDescription
            },
            value = lastName,
            validators = listOf(
                ValiTextValidator(
                    stringResource(R.string.fragment_auth_sign_up_min_length_last_name),
                    { it.length >= 2 }),
            ),
            labelText = { Text(text = stringResource(R.string.form_last_name)) },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            ),
            isEnabled = true,
        )
        val emailDescription = stringResource(R.string.cd_email_input_field)
        // matches() requires the whole input to fit the email pattern, not just a part of it.
        ValiTextInput(
            modifier = Modifier.semantics {
                contentDescription = emailDescription
            },
            value = email,
            validators = listOf(
                ValiTextValidator(
                    stringResource(R.string.error_invalid_email),
                    { DaldeVioConfig.CONFIG_EMAIL_PATTERN.matcher(it).matches() }
                ),
            ),
            labelText = { Text(text = stringResource(R.string.form_email)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            ),
            isEnabled = true,
        )

        val passwordDescription = stringResource(R.string.cd_password_input_field)
        // The password must fully match the configured pattern; Next moves focus on to the
        // confirmation field.
        ValiPasswordInput(
            value = password,
            labelText = stringResource(R.string.form_password),
            modifier = Modifier.semantics {
                contentDescription = passwordDescription
            },
            validators = listOf(
                ValiTextValidator(
                    errorMessage = stringResource(R.string.error_password),
                    validator = { DaldeVioConfig.CONFIG_PASSWORD_PATTERN.matcher(it).matches() },
                ),
            ),
            imeAction = ImeAction.Next,
            onImeAction = {
                focusManager.moveFocus(FocusDirection.Next)
            },
        )

        val confirmPasswordDescription = stringResource(R.string.cd_confirm_password_input_field)
        // Re-check the confirmation whenever the two passwords start or stop matching
        val passwordsMatch = password.nameOrNull == confirmPassword.nameOrNull
        // Keyed on the match result, so this reruns only when the passwords start or stop
        // matching, not on every keystroke. Its run on first composition shows no error. It is needed
        // because the confirmation's match validator reads password only when it is evaluated, so
        // editing the first password alone would not refresh the confirmation error.
        var skipInitialCheck by remember { mutableStateOf(true) }
        // The boolean key restarts the effect each time it flips. With password "abc1" and
        // confirmation "abc1" the key is false; typing "x" into the password makes it true, so
        // showError runs on the confirmation even though that field was not edited.
        LaunchedEffect(!passwordsMatch) {
            if (skipInitialCheck) skipInitialCheck = false else confirmPassword.showError()
        }
        // Two validators run on the confirmation: the same pattern check as the password, then an
        // equality check against password.nameOrNull as it is at evaluation time.
        ValiPasswordInput(
            value = confirmPassword,
            labelText = stringResource(R.string.form_confirm_password),
            modifier = Modifier.semantics {
                contentDescription = confirmPasswordDescription
            },
            validators = listOf(
                ValiTextValidator(
                    stringResource(R.string.error_password),
                    validator = { DaldeVioConfig.CONFIG_PASSWORD_PATTERN.matcher(it).matches() },
                ),
                ValiTextValidator(
                    stringResource(R.string.error_passwords_match),
                    validator = { it == password.nameOrNull },
                ),
            ),
            imeAction = ImeAction.Done,
        )

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))
        // The confirmation value is not sent, since it only has to be valid for the button to be
        // enabled. isEnabled is recomputed on each recomposition from all five isValid flags.
        PuraButton(
            onClick = {
                onSubmit(
                    UserSignUpData(
                        firstName = firstName.name,
                        lastName = lastName.name,
                        email = email.name,
                        password = password.name
                    )
                )
            },
            buttonPath = ButtonKind.LARGE,
            padding = dimensionResource(R.dimen.padding_none),
            isEnabled = firstName.isValid && lastName.isValid && email.isValid && password.isValid && confirmPassword.isValid,
            content = { Text(text = stringResource(R.string.sign_up_create_account)) },
        )
    }
}
