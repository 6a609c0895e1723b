/*
 * Drives a car diffuser pairing sheet: it connects to the diffuser over Bluetooth, asks it for its
 * details, and shows progress, success or failure through a shared pairing state. A view model
 * from a fresh onboarding scope holds the connection and the details. Separate effects watch the
 * connection state and the details notification, and a timeout fails pairing if nothing completes.
 * Getting the details response marks pairing complete. On failure the button retries, and on
 * success it hands the diffuser model on to onboarding.
 */
package com.daldevio.autodetect.pairing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.carbase.utility.getCarDiffuserDefaultName
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun CarDiffusersPairingSheet(
    diffuserBleMacAddress: String,
    diffuserModel: DiffuserModel,
    diffuserVersionCode: Int?,
    onContinueToOnboarding: (DiffuserModel) -> Unit,
    notifyDisconnectCarDiffuser: (() -> Unit) -> Unit,
) {
    // Remembered once per composition, so recomposing keeps the same view model, while a new
    // composition gets one from a newly created onboarding scope.
    val diffuserSetupViewModel: DiffuserOnboardingCarViewModel =
        remember {
            val onboardingVMScope = CarOnboardingVMScopeManager.createFreshScope()
            onboardingVMScope.get()
        }

    // Hands the parent a callback that disconnects this sheet's view model, so the connection can
    // be dropped from outside the sheet.
    LaunchedEffect(Unit) {
        notifyDisconnectCarDiffuser { diffuserSetupViewModel.disconnect() }
    }

    val diffuserConnectionState = diffuserSetupViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    val diffuserDetails = diffuserSetupViewModel.diffuserDetails.collectAsStateWithLifecycle()
    // These wrappers give the long-running effects below the latest function references without
    // restarting those effects.
    val executeGetDiffuserDetailsCommand = rememberUpdatedState(diffuserSetupViewModel::executeGetDiffuserDetailsCommand)
    val connectToDiffuserWithTimeout = rememberUpdatedState(diffuserSetupViewModel::connectToDiffuserWithTimeout)
    val diffuserDetailsData = diffuserSetupViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val updateDiffuserDetailsData = rememberUpdatedState(diffuserSetupViewModel::updateDiffuserDetailsData)
    val setDiffuserName = rememberUpdatedState { name: String -> diffuserSetupViewModel.diffuserName = name }

    val diffuserDefaultName = getCarDiffuserDefaultName(diffuserModel)
    // Shared by the timeout effect, the connection and details effects, and the button handler;
    // its value also keys the timeout effect.
    val pairingState = remember { mutableStateOf<PairingUiState>(PairingUiState.PairingInProgress) }
    // Cleared when the device is seen again as Discovered and set when a details response arrives;
    // the 10-second check after connecting reads it.
    val didReceiveDiffuserDetailsResponse = remember { mutableStateOf(false) }

    // Logs the connection under the flow chosen by the remote flag, clears stale details, then
    // marks pairing complete, which ends any pending timeout check.
    fun onDiffuserConnected(diffuserDetailsResponse: DiffuserDetailsCommandInfo.DiffuserDetailsResponse?) {
        diffuserSetupViewModel.logCarDeviceConnected(
            if (FeatureFlags.Remote.isCarOnboardingRefreshEnabled) {
                AnalyticsAppFlow.ONBOARDING_V2025
            } else {
                AnalyticsAppFlow.AUTO_PAIR
            },
            diffuserDetailsResponse,
        )

        // Reset any old diffuser details state once the device is connected
        diffuserSetupViewModel.resetDiffuserDetails()

        pairingState.value = PairingUiState.PairingComplete
    }

    // Fail pairing if it is still in progress after the timeout
    LaunchedEffect(pairingState.value) {
        if (pairingState.value == PairingUiState.PairingInProgress) {
            delay(25.seconds)
            val latest = pairingState.value
            if (latest == PairingUiState.PairingInProgress) {
                diffuserSetupViewModel.disconnect()
                delay(400)
                pairingState.value = PairingUiState.PairingFailed
            }
        }
    }

    // Connection of user device with diffuser
    LaunchedEffect(Unit) {
        diffuserSetupViewModel.diffuserModel = diffuserModel
        diffuserSetupViewModel.diffuserMACAddress = diffuserBleMacAddress
        connectToDiffuserWithTimeout.value(diffuserBleMacAddress)
        setDiffuserName.value(diffuserDefaultName)
        val diffuserDetailsData = diffuserDetailsData.value
        // A null version code is stored as "1", while for example 7 is stored as "7".
        val versionCode = diffuserVersionCode?.toString() ?: "1"
        updateDiffuserDetailsData.value(
            diffuserDetailsData.copy(
                diffuserVersion = versionCode,
            ),
        )
    }

    // Observe device connection state changes and request the diffuser details once the user device gets connected with diffuser
    LaunchedEffect(diffuserConnectionState.value) {
        when (diffuserConnectionState.value) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                // Re-reads the state after 300 ms. If it is no longer any Connected subtype, the
                // safe cast gives null and the elvis branch marks pairing complete with no details
                // response.
                delay(300)
                val connectivityStateAfterDelay = diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected
                connectivityStateAfterDelay?.let { connected ->
                    executeGetDiffuserDetailsCommand.value(true, connected)
                    // Wait for response; fail pairing if no response is received within timeout.
                } ?: onDiffuserConnected(null)

                // Gives the details command 10 seconds. Without a response, the link and GATT are
                // closed and pairing fails.
                delay(timeMillis = 10.seconds.inWholeMilliseconds)
                if (!didReceiveDiffuserDetailsResponse.value) {
                    diffuserSetupViewModel.disconnect()
                    diffuserSetupViewModel.closeGATT()
                    pairingState.value = PairingUiState.PairingFailed
                }
                // Leaves the effect here so the other branches never run for a Connected state.
                return@LaunchedEffect
            }

            is BLEDeviceConnectivityState.Disconnected,
            is BLEDeviceConnectivityState.Error,
            -> {
                // A drop or error during pairing disconnects, waits 400 ms, then reports failure,
                // matching the timeout path.
                diffuserSetupViewModel.disconnect()
                delay(400)
                pairingState.value = PairingUiState.PairingFailed
            }

            is BLEDeviceConnectivityState.Unknown -> {}

            is BLEDeviceConnectivityState.Discovered -> {
                didReceiveDiffuserDetailsResponse.value = false
            }

            else -> {}
        }
    }

    // Observe the GetDetails Command Response from diffuser once the diffuser is connected.
    LaunchedEffect(diffuserDetails.value) {
        // Only a successful notification carrying a DiffuserDetailsResponse completes pairing.
        // Other responses and notification types are ignored.
        when (val details = diffuserDetails.value) {
            is Notification.Success<*> -> {
                when (val response = details.response) {
                    is DiffuserDetailsCommandInfo.DiffuserDetailsResponse -> {
                        didReceiveDiffuserDetailsResponse.value = true
                        onDiffuserConnected(response)
                    }
                }
            }
            else -> { /* No-op */ }
        }
    }

    // Once pairing is complete the button moves on to onboarding. In any other state it retries:
    // it resets the view model, reconnects, and sets PairingInProgress, which restarts the
    // timeout.
    val onPairingButtonClick = {
        when (pairingState.value) {
            is PairingUiState.PairingComplete -> {
                onContinueToOnboarding(diffuserModel)
            }
            else -> {
                pairingState.value = PairingUiState.PairingInProgress
                diffuserSetupViewModel.resetStates()
                connectToDiffuserWithTimeout.value(diffuserBleMacAddress)
            }
        }
    }

    DiffuserPairingSheet(
        onPairingButtonClick = onPairingButtonClick,
        logEvent = { diffuserSetupViewModel.logEvent(it) },
        pairingUiState = pairingState.value,
        diffuserModel = diffuserModel,
    )
}
