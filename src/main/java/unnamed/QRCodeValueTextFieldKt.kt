/*
 * Shows a single-line outlined text field for entering a code. It keeps a local copy of the text,
 * which is pushed to the caller after a 200 ms debounce. Typing updates local state at once and
 * clears the error. New qrCode and isValid values from the caller reset that state. The Done key
 * continues only once the caller has caught up with the typed text and no error is shown.
 */
package unnamed

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

@Composable
internal fun QRCodeValueTextField(
    modifier: Modifier,
    qrCode: String,
    isValid: Boolean,
    updateQRCodeValue: (value: String) -> Unit,
    onContinueButtonClicked: () -> Unit
) {
    // Keyed on qrCode, so a new value from the caller replaces whatever was typed locally.
    val value = remember(qrCode) { mutableStateOf(qrCode) }
    // Blank input is never shown as an error, even when invalid.
    val isError = remember(qrCode, isValid) { mutableStateOf(isValid == false && qrCode.isNotBlank()) }

    /**
     * Set up debounce listener
     */
    LaunchedEffect(key1 = qrCode) {
        // The effect restarts whenever qrCode changes, so the comparison below uses the current
        // caller value. Typed text is forwarded only after it stays unchanged for 200 ms.
        snapshotFlow { value.value }
                .debounce(200)
                .collectLatest { text ->
                    // Do not invoke callback if the text wasn't updated
                    if (text != qrCode) {
                        updateQRCodeValue(text)
                    }
                }
    }

    val contentDescription = stringResource(id = R.string.cd_vial_code_input)

    // Input is normalized, so " ab1 " becomes "AB1". The error stays hidden until the caller's
    // qrCode or isValid next changes.
    val onTextChangedLambda: (String) -> Unit = { text ->
        value.value = text.uppercase().trim()
        isError.value = false
    }

    val onDoneLambda: (KeyboardActionScope.() -> Unit)? = {
        if (!isError.value && qrCode.isNotBlank() && value.value == qrCode) {
            onContinueButtonClicked()
        }
    }

    val errorMessage = stringResource(id = R.string.scan_fragrance_qr_code_text_field_error_label)

    // In the error state the text uses onSurface and the error border is drawn at 40% alpha.
    val colors = if (!isError.value) {
        TextFieldDefaults.outlinedTextFieldColors(textColor = MaterialTheme.typography.body1.color)
    } else {
        TextFieldDefaults.outlinedTextFieldColors(
            textColor = MaterialTheme.colors.onSurface,
            errorBorderColor = MaterialTheme.colors.error.copy(alpha = 0.4f)
        )
    }

    WrappedOutlinedTextField(
        value = value.value,
        onValueChange = onTextChangedLambda,
        modifier = modifier.semantics {
            this.contentDescription = contentDescription
        },
        visualTransformation = VisualTransformation.None,
        errorMessage = errorMessage,
        hasError = isError.value,
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = onDoneLambda),
        isSingleLine = true,
        colors = colors,
        maxLines = 4,
        showErrorMessage = true
    )
}
