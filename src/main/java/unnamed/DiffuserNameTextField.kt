/*
 * Renders an editable, single-line car diffuser name field and picks the default name shown for a
 * diffuser model. Focus changes write a saveable flag, and that flag decides whether the
 * character-count hint appears. Pressing Done clears focus, which lowers the flag and hides the
 * hint. The placeholder shows the model's default name when the field is empty. Both default-name
 * functions map models to the same string resources, one inside composition and one through
 * ResourceProvider.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.carbase.R as CarR

@Composable
fun DiffuserNameTextField(
    diffuserName: String,
    onDiffuserNameChanged: (String) -> Unit,
    enabled: Boolean = true,
    diffuserModel: DiffuserModel,
    modifier: Modifier,
) {
    val focusManager = LocalFocusManager.current
    // rememberSaveable keeps the focus flag across recreation, so the hint state is restored with
    // the screen.
    val isFocused = rememberSaveable { mutableStateOf(false) }

    val diffuserNameEditPencilContentDescription =
        stringResource(CarR.string.cd_car_diffuser_name_text_field)

    // The caller's modifier is wrapped so that any focus change on the field, or on a child of it,
    // updates isFocused.
    val modifierWithFocus = modifier.onFocusChanged {
        isFocused.value = it.hasFocus
    }

    // Clearing focus on Done fires onFocusChanged with hasFocus false, which hides the hint.
    val actions = KeyboardActions(onDone = { focusManager.clearFocus() })

    // The remaining-characters hint is only shown while the field has focus
    val supportingText = if (isFocused.value) {
        // The format arguments are the current length and the limit, so a 6-character name passes
        // 6 and 15.
        stringResource(
            R.string.global_text_remaining_characters,
            diffuserName.length,
            15
        )
    } else {
        String.EMPTY
    }

    // maxLength and the hint both use 15, so a change to one must be made in the other. The
    // built-in counter is off, and the count appears only through supportingText.
    AppTextField(
        value = diffuserName,
        onValueChange = onDiffuserNameChanged,
        modifier = modifierWithFocus,
        enabled = enabled,
        inputOption = fw2.a(),
        placeholder = {
            Text(
                text = getCarDiffuserDefaultName(diffuserModel),
                modifier = Modifier.padding(
                    top = AppTheme.dimens.small
                ),
                style = AppTheme.typography.body.copy(
                    color = AppTheme.colors.onBackground.copy(alpha = 0.35f)
                )
            )
        },
        trailingIcon = {
            Icon(
                painter = painterResource(CarR.drawable.ic_car_name_edit_pencil),
                contentDescription = diffuserNameEditPencilContentDescription,
            )
        },
        supportingText = supportingText,
        keyboardActions = actions,
        singleLine = true,
        // Diffuser names are limited to 15 characters
        maxLength = 15,
        showCounter = false
    )
}

@Composable
fun getCarDiffuserDefaultName(diffuserModel: DiffuserModel): String {
    // Only the pro model gets its own default, and every other model falls back to the generic
    // string.
    val defaultName = when (diffuserModel) {
        DiffuserModel.PURA_CAR_PRO -> stringResource(CarR.string.car_pro_diffuser_set_name_default_name)
        else -> stringResource(CarR.string.car_diffuser_set_name_default_name)
    }
    return defaultName
}

/**
 * Uses the same mapping as getCarDiffuserDefaultName but works outside composition, so the two
 * branches must be kept in sync.
 */
fun getCarDiffuserDefaultNameFromProvider(
    diffuserModel: DiffuserModel,
    resourceProvider: ResourceProvider
): String {
    val defaultName = when (diffuserModel) {
        DiffuserModel.PURA_CAR_PRO -> resourceProvider.getString(CarR.string.car_pro_diffuser_set_name_default_name)
        else -> resourceProvider.getString(CarR.string.car_diffuser_set_name_default_name)
    }
    return defaultName
}
