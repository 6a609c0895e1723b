/*
 * Builds the create-account forms in Compose and validates them only on request from a shared
 * CreateAccountFormState. CreateAccountForm picks the email-and-password form or the social-login
 * form by login type, and each form seeds its name inputs from customerData. Each form watches the
 * state's validationResults flag; when it turns true, the form checks every input, then either
 * stores form data and sets loading to true, or clears the data and sets loading to false, and
 * finally calls resetValidation. The state comes from rememberCreateAccountFormState and is shared
 * between the form and its caller.
 */
package com.daldevio.auth.createaccount

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedPasswordInput
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiPasswordInputDefault
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator

import com.daldevio.auth.R

/**
 * Form with first name, last name, password and password confirmation inputs.
 * The inputs are validated whenever the form state's validation flag is set.
 */
@Composable
private fun CreateAccountEmailPasswordForm(customerData: CustomerData?, state: CreateAccountFormState, modifier: Modifier = Modifier) {
    // Used by the keyboard actions below to move focus to the next field down when Next is
    // pressed.
    val focusManager = LocalFocusManager.current

    // The input starts with the customer's first name, or with no value when customerData or its
    // firstName is null. Automatic validation is off, so these inputs are checked only by the
    // effect below.
    val firstNameState = rememberValiTextInputState(customerData?.firstName, automaticValidationEnabled = false)

    val lastNameState = rememberValiTextInputState(customerData?.lastName, automaticValidationEnabled = false)

    // The two password inputs always start with no value, because customer data has no password to
    // prefill.
    val passwordState = rememberValiTextInputState(automaticValidationEnabled = false)
    val confirmPasswordState = rememberValiTextInputState(automaticValidationEnabled = false)

    // The flag reads false until the flow emits. Collection follows the lifecycle, so requests
    // made while the screen is below STARTED arrive only once it is visible again.
    val shouldEmitValidationResults = state.validationResults.collectAsStateWithLifecycle(false)

    // The effect is keyed on the flag's value, so it reruns only when the value changes. A second
    // request must therefore see the flag go back to false (through resetValidation) before
    // another true can start a new run.
    LaunchedEffect(shouldEmitValidationResults.value) {
        if (!shouldEmitValidationResults.value) {
            return@LaunchedEffect
        }
        // Each result is stored before they are combined, so every input's validate() runs even
        // after an earlier one fails. A chained && would stop at the first false.
        val isFnValid = firstNameState.validate()
        val isLnValid = lastNameState.validate()
        val isPasswordValid = passwordState.validate()
        val isCPasswordValid = confirmPasswordState.validate()

        if (
            isFnValid &&
            isLnValid &&
            isPasswordValid &&
            isCPasswordValid
        ) {
            // all inputs valid: hand the entered data to the form state
            state.setFormData(CreateAccountFormData.EmailPasswordFormData(firstNameState.nonNullValue, lastNameState.nonNullValue, passwordState.nonNullValue))
            // Runs after setFormData, so the data is already stored when loading is set to true.
            state.setLoading(true)
        } else {
            // invalid input: clear any previous form data
            state.setLoading(false)
            // Clearing the data means a failed attempt cannot leave behind data from an earlier
            // valid attempt.
            state.setFormData(null)
        }

        // Called on both outcomes as the last step, which turns the request flag off so the next
        // request can change the key again.
        state.resetValidation()
    }

    // The inputs are stacked top to bottom in order: first name, last name, password, confirm
    // password. This order is the order FocusDirection.Down follows.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // stringResource is composable, so it is resolved here and not inside the semantics
        // lambda, which is not composable.
        val firstNameDescription = stringResource(R.string.cd_first_name_input_field)
        ValiOutlinedTextInput(
            modifier = Modifier.semantics {
                contentDescription = firstNameDescription
            },
            state = firstNameState,
            validators = listOf(
                ValiTextValidator(stringResource(R.string.fragment_auth_sign_up_min_length_first_name)) {
                    // The stored text is trimmed on every change, so surrounding whitespace does
                    // not count. For example, " J " becomes "J", with length 1, and fails. "Jo"
                    // passes.
                    it.length >= 2
                },
            ),
            onValueChange = {
                firstNameState.value = it.trim()
            },
            label = {
                Text(
                    text = stringResource(R.string.form_first_name),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            singleLine = true,
        )

        // Same setup as the first name: resolved outside semantics, trimmed on change, and needs
        // at least 2 characters.
        val lastNameDescription = stringResource(R.string.cd_last_name_input_field)
        ValiOutlinedTextInput(
            modifier = Modifier.semantics {
                contentDescription = lastNameDescription
            },
            state = lastNameState,
            validators = listOf(
                ValiTextValidator(stringResource(R.string.fragment_auth_sign_up_min_length_last_name)) {
                    it.length >= 2
                },
            ),
            onValueChange = {
                lastNameState.value = it.trim()
            },
            label = {
                Text(
                    text = stringResource(R.string.form_last_name),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            singleLine = true,
        )

        // The password input uses only the default validators. Its imeAction is Next, and onDone
        // moves focus down to the confirmation field.
        val passwordDescription = stringResource(R.string.cd_password_input_field)
        ValiOutlinedPasswordInput(
            state = passwordState,
            label = stringResource(R.string.form_password),
            modifier = Modifier.semantics {
                contentDescription = passwordDescription
            },
            validators = ValiPasswordInputDefault.defaultPasswordValidators(),
            imeAction = ImeAction.Next,
            onDone = {
                focusManager.moveFocus(FocusDirection.Down)
            },
        )

        // The match check is passed into defaultPasswordValidators. Its lambda reads
        // passwordState.value when it runs, so it compares against the password as it is at
        // validation time. The confirmation value itself is never included in the form data.
        val confirmPasswordDescription = stringResource(R.string.cd_confirm_password_input_field)
        ValiOutlinedPasswordInput(
            state = confirmPasswordState,
            label = stringResource(R.string.form_confirm_password),
            modifier = Modifier.semantics {
                // The confirmation field is the last input, so it uses ImeAction.Done and gets no
                // focus-move handler.
                contentDescription = confirmPasswordDescription
            },
            validators = ValiPasswordInputDefault.defaultPasswordValidators(
                ValiTextValidator(
                    error = stringResource(R.string.error_confirm_passwords_match),
                    validator = {
                        it == passwordState.value
                    }
                )
            ),
            imeAction = ImeAction.Done,
        )
    }
}

/**
 * Chooses which form to show, and passes the same formState to either form so the caller can
 * trigger validation and read the result the same way for both.
 */
@Composable
fun CreateAccountForm(loginType: LoginType, customerData: CustomerData?, formState: CreateAccountFormState, modifier: Modifier = Modifier) {
    // Only EMAIL_AND_PASSWORD shows the password inputs. Every other LoginType gets the name-only
    // social form.
    if (loginType == LoginType.EMAIL_AND_PASSWORD) {
        CreateAccountEmailPasswordForm(
            customerData,
            formState,
            modifier,
        )
    } else {
        CreateAccountSocialLoginForm(
            customerData,
            formState,
            modifier,
        )
    }
}

/**
 * Form with first and last name inputs for social login accounts; empty names are accepted.
 * The inputs are validated whenever the form state's validation flag is set.
 */
@Composable
private fun CreateAccountSocialLoginForm(customerData: CustomerData?, state: CreateAccountFormState, modifier: Modifier = Modifier) {
    // Used by Next on both name inputs. The last name's Next still moves focus down even though no
    // field follows it here.
    val focusManager = LocalFocusManager.current

    // canBeEmpty is true for both names, and the validators below also let an empty string pass.
    val firstNameState = rememberValiTextInputState(customerData?.firstName, canBeEmpty = true, automaticValidationEnabled = false)

    val lastNameState = rememberValiTextInputState(customerData?.lastName, canBeEmpty = true, automaticValidationEnabled = false)

    // Same request mechanism as the email form: the effect runs when this value changes to true.
    val shouldEmitValidationResults = state.validationResults.collectAsStateWithLifecycle(false)

    // Same keying rule as the email form: the flag must drop back to false between requests, or a
    // repeated true does not rerun the effect.
    LaunchedEffect(shouldEmitValidationResults.value) {
        if (!shouldEmitValidationResults.value) {
            return@LaunchedEffect
        }
        // Both results are stored first, so the last name is checked even when the first name
        // fails.
        val isFnValid = firstNameState.validate()
        val isLnValid = lastNameState.validate()

        // Only two checks here, because this form has no password inputs.
        if (isFnValid && isLnValid) {
            // all inputs valid: hand the entered data to the form state
            state.setFormData(CreateAccountFormData.SocialLoginFormData(firstNameState.value, lastNameState.value))
            // The form data uses value rather than nonNullValue, unlike the email form, and the
            // data is stored before loading is set to true.
            state.setLoading(true)
        } else {
            // invalid input: clear any previous form data
            state.setLoading(false)
            // Clears any data left from an earlier valid attempt.
            state.setFormData(null)
        }

        // Resets the flag on both outcomes, which lets a later request change the effect key
        // again.
        state.resetValidation()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label is resolved outside the semantics lambda because that lambda cannot call
        // composables.
        val firstNameDescription = stringResource(R.string.cd_first_name_input_field)
        ValiOutlinedTextInput(
            modifier = Modifier.semantics {
                contentDescription = firstNameDescription
            },
            state = firstNameState,
            validators = listOf(
                ValiTextValidator(stringResource(R.string.fragment_auth_sign_up_min_length_first_name)) {
                    // Text is stored trimmed. The empty string passes, one character fails, and
                    // two or more pass. For example, "" is valid, "A" is invalid and "Al" is
                    // valid.
                    it.isEmpty() || it.length >= 2
                },
            ),
            onValueChange = {
                firstNameState.value = it.trim()
            },
            label = {
                Text(
                    text = stringResource(R.string.form_first_name),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            singleLine = true,
        )

        // Same rules as the social first name: trimmed on change, and either empty or at least 2
        // characters.
        val lastNameDescription = stringResource(R.string.cd_last_name_input_field)
        ValiOutlinedTextInput(
            modifier = Modifier.semantics {
                contentDescription = lastNameDescription
            },
            state = lastNameState,
            validators = listOf(
                ValiTextValidator(stringResource(R.string.fragment_auth_sign_up_min_length_last_name)) {
                    // The empty check comes first, so a cleared field is accepted before the
                    // length rule is applied.
                    it.isEmpty() || it.length >= 2
                },
            ),
            onValueChange = {
                lastNameState.value = it.trim()
            },
            label = {
                Text(
                    text = stringResource(R.string.form_last_name),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            singleLine = true,
        )
    }
}

/**
 * Gives callers one CreateAccountFormState to share with CreateAccountForm, so they can request
 * validation and read its outcome.
 */
@Composable
fun rememberCreateAccountFormState() : CreateAccountFormState {
    // remember keeps the same instance across recompositions, but a new one is made when this call
    // leaves composition or the activity is recreated, because it is not rememberSaveable.
    return remember {
        CreateAccountFormState()
    }
}
