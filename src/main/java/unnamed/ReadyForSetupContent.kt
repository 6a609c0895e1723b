package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.homeonboarding.homesetup.utility.BleAndNetworkPermissionCheckSheetComponent

@Composable
fun ReadyForSetupContent(
    deviceType: DiffuserModel,
    onContinueButtonClicked: () -> Unit,
    onFinishClicked: (() -> Unit)?,
    onBackButtonClicked: () -> Unit,
    onLeaveOnboarding: () -> Unit,
) {
    // The flag survives recomposition. Setting it to true shows the Bluetooth and network check
    // drawn below.
    val isLeaving: MutableState<Boolean> = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Models other than the three listed use the generic diffuser screen, with no image or
        // device type passed.
        when (deviceType) {
            DiffuserModel.PURA_PLUS -> {
                // Continue on every device screen only raises the flag; onContinueButtonClicked
                // runs only once the Bluetooth and network check passes.
                ReadyForSetupPlusContent(
                    onContinueButtonClicked = { onPuraPlusContinueClicked(isLeaving) },
                    onFinishButtonClicked = onFinishClicked,
                    onBackButtonClicked = onBackButtonClicked,
                )
            }
            DiffuserModel.PURA_MINI -> {
                ReadyForSetupMiniContent(
                    onContinueButtonClicked = { onPuraMiniContinueClicked(isLeaving) },
                    onDifferentDiffuserClicked = onFinishClicked,
                    onBackButtonClicked = onBackButtonClicked,
                )
            }
            DiffuserModel.PURA_3 -> {
                ReadyForSetupDiffuserContent(
                    onContinueClicked = { onPura3ContinueClicked(isLeaving) },
                    onFinishClicked = onFinishClicked,
                    onBackPressed = onBackButtonClicked,
                    onLeaveOnboarding = onLeaveOnboarding,
                    diffuserImage = R.drawable.ic_diffuser_front_v3,
                    deviceType = DiffuserModel.PURA_3,
                )
            }
            else -> {
                ReadyForSetupDiffuserContent(
                    onContinueClicked = { onDefaultContinueClicked(isLeaving) },
                    onFinishClicked = onFinishClicked,
                    onBackPressed = onBackButtonClicked,
                    onLeaveOnboarding = onLeaveOnboarding,
                )
            }
        }
        // The check is drawn after the device screen inside the Box, so it sits on top of it.
        if (isLeaving.isChecked) {
            BleAndNetworkPermissionCheckSheetComponent(
                onAllConditionsSuccessful = onContinueButtonClicked,
                onConfirmationClick = { onLeaveToggled(isLeaving) },
                cancelButtonDetails = ButtonDetails(
                    text = stringResource(R.string.leave_diffuser_setup_text),
                    action = onLeaveOnboarding,
                ),
            )
        }
    }
}

/**
 * Extension property for MutableState<Boolean> from Compose.
 */
private var MutableState<Boolean>.isChecked: Boolean
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Each device screen's continue callback opens the Bluetooth and network check.
 */
private fun onPuraPlusContinueClicked(isCheckedState: MutableState<Boolean>) {
    isCheckedState.isChecked = true
}

private fun onPuraMiniContinueClicked(isCheckedState: MutableState<Boolean>) {
    isCheckedState.isChecked = true
}

private fun onPura3ContinueClicked(isCheckedState: MutableState<Boolean>) {
    isCheckedState.isChecked = true
}

private fun onDefaultContinueClicked(isCheckedState: MutableState<Boolean>) {
    isCheckedState.isChecked = true
}

private fun onLeaveToggled(isCheckedState: MutableState<Boolean>) {
    // This only runs while the check is showing, so it flips true to false and closes it.
    isCheckedState.isChecked = !isCheckedState.isChecked
}
