/*
 * Shows a bottom sheet asking the user to confirm forgetting a named car diffuser. The sheet lists
 * numbered steps chosen by diffuser model and has one button that triggers the forget callback.
 * Showing the sheet logs a screen event. The button's click handler disables the button through
 * shared state before passing forgetDiffuser to the debouncer. Back presses are swallowed only
 * while isOnline is true.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.R
import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer

/**
 * Nothing here dismisses the sheet after the click. Closing it is left to forgetDiffuser or to the
 * caller.
 */
@Composable
public fun ForgetDiffuserBottomSheet(
    diffuserModel: DiffuserModel,
    isOnline: Boolean,
    diffuserName: String,
    forgetDiffuser: () -> Unit
) {
    AnalyticsScreenLog(CarSettings.ForgetDiffuserScreen(), LocalLifecycleOwner.current)

    // Starts true. The click sets it false before calling forgetDiffuser through the debouncer,
    // and the button's enablement is read from it, so the forget request is sent once.
    val checkBoxChecked = remember { mutableStateOf(true) }
    val clickDebouncer = rememberClickDebouncer()
    // Both strings are read here, outside the semantics lambda, because stringResource is
    // composable and cannot be called inside that lambda.
    val buttonText = stringResource(R.string.bottom_sheet_unclaim_button_text)
    val buttonText2 = stringResource(R.string.cd_global_button_suffix)

    // PURA_CAR_PRO gets the pro step list. Every other model, including any not named here, gets
    // the car v1 steps.
    val deviceSpecificSteps = when (diffuserModel) {
        DiffuserModel.PURA_CAR_PRO -> {
            stringArrayResource(R.array.bottom_sheet_unclaim_disconnected_steps_car_pro)
        }

        else -> {
            stringArrayResource(R.array.bottom_sheet_unclaim_disconnected_steps_car_v1)
        }
    }

    // While the diffuser is connected the sheet is not dismissible: back presses are consumed.
    BackHandler(enabled = isOnline) { }

    BottomSheetWithDragIndicator {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)
        ) {
            Text(
                text = stringResource(R.string.bottom_sheet_unclaim_title, diffuserName),
                style = PuraTheme.typography.bodyXLarge
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = stringResource(R.string.bottom_sheet_unclaim_disconnected_follow_steps_message),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // Step numbers are 1-based, so the element at index 0 shows as "1". An empty array
            // renders no step rows.
            deviceSpecificSteps.forEachIndexed { index, step ->
                Row(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall)) {
                    TipText(
                        tipNumber = (index + 1).toString(),
                        tipDescriptionText = step,
                        circleColor = PuraTheme.colors.background,
                        strokeColor = PuraTheme.colors.buttonFilled,
                        textColor = PuraTheme.colors.textPrimary,
                        verticalAlignment = Alignment.CenterVertically,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_40)))
        // Nothing here sets the flag back to true. The button becomes enabled again only when this
        // composable leaves composition and remember starts over. The spoken label joins the
        // button text and the suffix directly, with no separator.
        FilledButton(
            onClick = {
                checkBoxChecked.value = false
                clickDebouncer.debounce(forgetDiffuser)
            },
            enabled = checkBoxChecked.value,
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.padding_40))
                .semantics { contentDescription = buttonText + buttonText2 }
        ) {
            ButtonText(buttonText)
        }
    }
}
