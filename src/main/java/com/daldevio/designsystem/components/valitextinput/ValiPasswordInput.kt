/*
 * Renders a password field on top of ValiTextInput. A remembered flag chooses between masked and
 * plain text, and a trailing icon button flips that flag. Typed text is written back into the
 * caller's ValiTextInputState, but only when it differs. Every IME action runs the same handler:
 * the caller's onDone, or a focus clear when no handler is given.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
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

@Composable
fun ValiPasswordInput(
    state: ValiTextInputState,
    label: String,
    modifier: Modifier = Modifier,
    validators: List<ValiTextValidator> = emptyList(),
    imeAction: ImeAction = ImeAction.None,
    onDone: (KeyboardActionScope.() -> Unit)? = null
) {
    // Remembered across recompositions, so the show/hide choice is kept while the field stays in
    // composition; it starts as false, which means masked.
    val passwordVisible = remember { mutableStateOf(false) }
    val manager = LocalFocusManager.current
    // Without a caller handler, any IME action just clears focus
    val done: KeyboardActionScope.() -> Unit = onDone ?: { this.clearFocusOnDone(manager) }
    val options = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction)
    // The six slots are done, go, next, previous, search and send, so whichever imeAction is
    // configured reaches the same handler.
    val actions = KeyboardActions(done, done, done, done, done, done)
    // Reads the same flag that the trailing button toggles, so a tap recomposes the field with or
    // without masking.
    val transformation = if (passwordVisible.isPasswordVisible()) {
        VisualTransformation.None
    } else {
        PasswordVisualTransformation()
    }
    ValiTextInput(
        modifier = modifier,
        state = state,
        validators = validators,
        onValueChange = { it.updateInputValue(state) },
        trailingIcon = {
            val visible = passwordVisible.isPasswordVisible()
            val icon = if (visible) {
                // The icon and its content description read the flag value once per composition,
                // so they always switch together with the masking.
                ImageVector.vectorResource(R.drawable.ic_visibility)
            } else {
                ImageVector.vectorResource(R.drawable.ic_visibility_off)
            }
            val cdText = if (visible) {
                stringResource(R.string.cd_text_field_show_password_icon)
            } else {
                stringResource(R.string.cd_text_field_hide_password_icon)
            }
            IconButton(onClick = { passwordVisible.togglePasswordVisible() }) {
                Icon(
                    imageVector = icon,
                    contentDescription = cdText,
                    tint = colorResource(R.color.input_trailing_icon_tint)
                )
            }
        },
        label = { Text(label) },
        visualTransformation = transformation,
        keyboardOptions = options,
        keyboardActions = actions,
        singleLine = true,
    )
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun ValiPasswordInputPreview() {
    // The preview passes no validators and no onDone, so an IME action here falls back to clearing
    // focus.
    val state = rememberValiTextInputState()
    PuraTheme {
        Column(modifier = Modifier.padding(dimensionResource(R.dimen.padding_large))) {
            ValiPasswordInput(
                state = state,
                label = "Password",
                modifier = Modifier
            )
        }
    }
}

/**
 * True means the password is shown as plain text.
 */
private fun MutableState<Boolean>.isPasswordVisible() = this.value

private fun MutableState<Boolean>.setPasswordVisible(visible: Boolean) {
    this.value = visible
}

private fun MutableState<Boolean>.togglePasswordVisible() {
    // Reads the current value and then writes its inverse: false becomes true, and the field shows
    // plain text.
    setPasswordVisible(!isPasswordVisible())
}

/**
 * The receiver is not used; it exists only so the helper can be called from inside the
 * KeyboardActionScope lambda.
 */
private fun KeyboardActionScope.clearFocusOnDone(manager: FocusManager) {
    manager.clearFocus()
}

private fun String.updateInputValue(state: ValiTextInputState) {
    // Skips the assignment when the new text equals the current value, so unchanged text causes no
    // state write.
    if (state.value != this) {
        state.value = this
    }
}
