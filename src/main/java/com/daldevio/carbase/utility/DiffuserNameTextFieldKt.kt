/*
 * Draws a single-line, 15-character name field for a car diffuser and resolves the default name
 * shown as its placeholder. The field tracks its own focus in state that survives recreation. That
 * focus decides whether the hint shows a character count, and pressing Done clears focus, which
 * hides the hint again. The default name depends on the diffuser model and comes from two parallel
 * lookups: one reads string resources inside composition, the other goes through a
 * ResourceProvider for code outside it.
 */
package com.daldevio.carbase.utility

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.toEmojiString
import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.carbase.R

@Composable
fun DiffuserNameTextField(
    diffuserName: String,
    onDiffuserNameChanged: (String) -> Unit,
    enabled: Boolean = true,
    diffuserModel: DiffuserModel,
    modifier: Modifier,
) {
    val focusManager = LocalFocusManager.current
    // Saved with rememberSaveable so the hint's visibility survives configuration changes; it
    // starts unfocused, so no count shows at first.
    var focused by rememberSaveable { mutableStateOf(false) }

    val contentDescription = stringResource(R.string.cd_car_diffuser_name_text_field)

    TextInput(
        value = diffuserName,
        onValueChange = onDiffuserNameChanged,
        modifier =
            modifier.onFocusChanged {
                // hasFocus is also true when a child of the field holds focus, not only the field
                // itself.
                focused = it.hasFocus
            },
        enabled = enabled,
        label = {},
        placeholder = {
            Text(
                text = getCarDiffuserDefaultName(diffuserModel),
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingXsmall),
                style =
                    PuraTheme.typography.body.copy(
                        color = PuraTheme.colors.textPrimary.copy(alpha = 0.35f),
                    ),
            )
        },
        trailingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_car_name_edit_pencil),
                contentDescription = contentDescription,
            )
        },
        // The character count is only shown while the field has focus
        hint =
            if (focused) {
                // Formats the remaining-characters string with two arguments: the length of
                // toEmojiString() applied to the name, and the same limit of 15 passed as
                // maxLength below.
                stringResource(
                    R.string.global_text_remaining_characters,
                    diffuserName.toEmojiString().length,
                    15,
                )
            } else {
                String.EMPTY
            },
        keyboardActions =
            KeyboardActions(
                onDone = { focusManager.clearFocus() },
            ),
        singleLine = true,
        maxLength = 15,
        hasError = false,
    )
}

/**
 * Only PURA_CAR_PRO gets the pro default name, and every other model gets the generic one; the
 * ResourceProvider overload below must keep the same mapping.
 */
@Composable
fun getCarDiffuserDefaultName(diffuserModel: DiffuserModel) =
    if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
        stringResource(R.string.car_pro_diffuser_set_name_default_name)
    } else {
        stringResource(R.string.car_diffuser_set_name_default_name)
    }

fun getCarDiffuserDefaultName(diffuserModel: DiffuserModel, resourceProvider: ResourceProvider) =
    if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
        resourceProvider.getString(R.string.car_pro_diffuser_set_name_default_name)
    } else {
        resourceProvider.getString(R.string.car_diffuser_set_name_default_name)
    }
