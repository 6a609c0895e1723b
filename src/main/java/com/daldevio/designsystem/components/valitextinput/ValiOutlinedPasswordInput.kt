/*
 * Wraps ValiOutlinedTextInput as a single-line password field that writes each edit into the
 * caller's ValiTextInputState after capping it and, if asked, trimming it. A remembered flag,
 * toggled by the trailing icon, switches between masked and plain text. The keyboard is set to
 * Password type with the caller's IME action, and one handler serves every keyboard action.
 * Validators and the modifier are passed through unchanged.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * A maxLength of zero or less means no cap. A null onDone falls back to clearing focus.
 */
@Composable
fun ValiOutlinedPasswordInput(
    state: ValiTextInputState,
    label: String,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    validators: List<ValiTextValidator> = emptyList(),
    imeAction: ImeAction = ImeAction.None,
    onDone: ((KeyboardActionScope.() -> Unit)?) = null,
    maxLength: Int = 0,
    trimInput: Boolean = false
) {
    // Starts hidden on each new composition and lives only as long as this composable stays in the
    // tree, since it uses remember and not rememberSaveable.
    val passwordVisible = remember { mutableStateOf(false) }
    // The default action below is keyed on this focus manager, so it is rebuilt if the manager
    // changes.
    val focusManager = LocalFocusManager.current
    // Without a caller-supplied action, every IME action just clears focus
    val keyboardAction = onDone ?: remember<KeyboardActionScope.() -> Unit>(focusManager) {
        { focusManager.clearFocus() }
    }

    // The remember keys rebuild the change lambda whenever state, trimInput or maxLength change,
    // so it never writes to an old state or uses an old limit. The same keyboardAction also fills
    // all six KeyboardActions slots, so Done, Go, Next, Previous, Search and Send all behave
    // alike.
    ValiOutlinedTextInput(
        state = state,
        label = { Text(label) },
        onValueChange = remember(state, trimInput, maxLength) {
            { input: String ->
                val newValue = if (maxLength > 0) input.take(maxLength) else input
                // Skips the write when the capped text equals the current value. For example, with
                // maxLength 4 and state "abcd", typing "abcde" is cut to "abcd" and nothing is
                // stored.
                if (state.value != newValue) {
                    if (trimInput) {
                        // Trimming runs after capping: with maxLength 3, input " ab " is cut to "
                        // ab" and then stored as "ab".
                        state.value = newValue.trim()
                    } else {
                        state.value = newValue
                    }
                }
            }
        },
        options = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
        actions = KeyboardActions(
            keyboardAction,
            keyboardAction,
            keyboardAction,
            keyboardAction,
            keyboardAction,
            keyboardAction
        ),
        transformation = if (passwordVisible.value) {
            // The raw text is shown while the flag is on.
            VisualTransformation.None
        } else {
            // Each character is drawn as a mask symbol, but the stored value stays the real text.
            PasswordVisualTransformation()
        },
        trailingIcon = {
            val image: ImageVector
            val description: String
            if (passwordVisible.value) {
                // Please provide localized description for accessibility services
                image = ImageVector.vectorResource(id = R.drawable.ic_visibility)
                // The icon and its description follow the current flag, and tapping the button
                // flips it.
                description = stringResource(R.string.cd_text_field_show_password_icon)
            } else {
                // Please provide localized description for accessibility services
                image = ImageVector.vectorResource(id = R.drawable.ic_visibility_off)
                description = stringResource(R.string.cd_text_field_hide_password_icon)
            }
            IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                // The tint comes from a fixed color resource rather than from the theme.
                Icon(
                    imageVector = image,
                    contentDescription = description,
                    modifier = iconModifier,
                    tint = colorResource(id = R.color.primary_black)
                )
            }
        },
        singleLine = true,
        maxLines = 1,
        validators = validators,
        modifier = modifier
    )
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun ValiOutlinedPasswordInputPreview() {
    // The state is created outside PuraTheme, so the field reads the same state on every preview
    // recomposition.
    val state = rememberValiTextInputState()
    PuraTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_large))
        ) {
            // Uses the defaults: no validators, no length cap, no trimming and ImeAction.None.
            ValiOutlinedPasswordInput(state = state, label = "Password", modifier = Modifier)
        }
    }
}
