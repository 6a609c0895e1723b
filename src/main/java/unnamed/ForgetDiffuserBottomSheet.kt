package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.analytics.CarSettings

@Composable
public fun ForgetDiffuserBottomSheet(
    diffuserModel: DiffuserModel,
    isOnline: Boolean,
    diffuserName: String,
    forgetDiffuser: () -> Unit
) {
    AnalyticsScreenLog(CarSettings.ForgetDiffuserScreen(), LocalAnalyticsTracker.current)

    // Starts true. The click sets it false before calling forgetDiffuser through the debouncer,
    // and the button's visibility and enablement are both read from it.
    val checkBoxChecked = remember { mutableStateOf(true) }
    val clickDebouncer = rememberClickDebouncer()
    val buttonText = stringResource(R.string.bottom_sheet_unclaim_button_text)
    // The content description joins the button text and this suffix with no separator.
    val buttonText2 = stringResource(com.daldevio.base.R.string.cd_global_button_suffix)

    // PURA_CAR_PRO gets its own steps; every other model uses the car v1 steps.
    val deviceSpecificSteps = when (diffuserModel) {
        DiffuserModel.PURA_CAR_PRO -> {
            stringArrayResource(R.array.bottom_sheet_unclaim_disconnected_steps_car_pro)
        }

        else -> {
            stringArrayResource(R.array.bottom_sheet_unclaim_disconnected_steps_car_v1)
        }
    }

    BannerComposable(
        TipsContent(
            title = stringResource(R.string.bottom_sheet_unclaim_title, diffuserName),
            tipsTitle = stringResource(R.string.bottom_sheet_unclaim_disconnected_follow_steps_message),

            tips = deviceSpecificSteps.toList(),
            accentColor = AppTheme.colors.primary
        ),
        primaryButtonDetails = PrimaryButtonDetails(
            showPrimaryButton = !checkBoxChecked.value,
            buttonStyle = ButtonStyle.FILLED_BUTTON,
            changeBottomPadding = com.daldevio.base.R.dimen.padding_40,
            primaryButtonConfig = ButtonConfig(
                buttonText = stringResource(R.string.bottom_sheet_unclaim_button_text),
                onClick = {
                    checkBoxChecked.value = false
                    clickDebouncer(forgetDiffuser)
                },
                contentDescription = buttonText + buttonText2,
                isButtonEnabled = checkBoxChecked.value,
            )
        ),
        isDismissible = !isOnline,
    )
}
