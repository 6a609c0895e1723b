/*
 * Drives a pairing sheet that connects to one home diffuser as soon as it appears and hands the
 * connected device to onboarding. Connection results arrive from ConnectDeviceViewModel's
 * diffuserSetupState and are mapped to the local PairingUiState that DiffuserPairingSheet renders.
 * The sheet's single button either continues, once the device has connected, or starts another
 * attempt. The caller receives a cleanup callback on first composition.
 */
package com.daldevio.autodetect.pairing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.homeonboarding.common.ScannedHomeDiffuser
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectDeviceViewModel

import org.koin.compose.viewmodel.koinViewModel

import unnamed.HomeDiffuserPairingData

@Composable
internal fun HomeDiffusersPairingSheet(
    homeDiffuserPairingData: HomeDiffuserPairingData,
    onContinueToOnboarding: (
        deviceDetailsEntity: DeviceDetailsEntity,
        diffuserBleMacAddress: String
    ) -> Unit,
    notifyDisconnectHomeDiffuser: ((() -> Unit)?) -> Unit,
    connectDeviceViewModel: ConnectDeviceViewModel = koinViewModel<ConnectDeviceViewModel>()
) {

    // Starts in PairingInProgress because the connection attempt is launched on the first
    // composition.
    var pairingUiState by remember { mutableStateOf<PairingUiState>(PairingUiState.PairingInProgress) }
    // Holds an empty placeholder until a Connected state supplies the details; it is only read
    // once pairing is complete.
    var deviceDetailsEntity by remember { mutableStateOf(DeviceDetailsEntity()) }

    // collects the diffuser state
    val diffuserSetupState by connectDeviceViewModel.diffuserSetupState.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) {
        // Gives the caller a callback that cleans up the view model and dismisses its states, so
        // the caller can tear down the connection without seeing the view model.
        notifyDisconnectHomeDiffuser {
            connectDeviceViewModel.clean()
            connectDeviceViewModel.onDismissStates()
        }
    }

    // Shared by the initial attempt and by retries, so both send the same device and setup flow.
    val connectToDiffuser: () -> Unit = {
        connectDeviceViewModel.onDeviceSelected(
            selectedDevice = ScannedHomeDiffuser(
                deviceName = homeDiffuserPairingData.name,
                deviceBleMacAddress = homeDiffuserPairingData.macId,
                modelCode = homeDiffuserPairingData.diffuserModel.modelCode
            ), setupFlow = if (FeatureFlags.Remote.isHomeOnboardingRefreshEnabled()) {
                // The remote feature flag picks the flow type; both branches pass the same model,
                // MAC address, empty string and unset versions.
                HomeSetupFlow.OnboardingV2025(
                    homeDiffuserPairingData.diffuserModel,
                    homeDiffuserPairingData.macId,
                    "",
                    DiffuserVersion.UNSET_VERSION,
                    DiffuserVersion.UNSET_VERSION
                )
            } else {
                HomeSetupFlow.AutoOnboarding(
                    homeDiffuserPairingData.diffuserModel,
                    homeDiffuserPairingData.macId,
                    "",
                    DiffuserVersion.UNSET_VERSION,
                    DiffuserVersion.UNSET_VERSION
                )
            }
        )
    }

    LaunchedEffect(Unit) {
        connectToDiffuser()
    }

    // Re-runs on every new setup state; states other than Connected or Error leave pairingUiState
    // unchanged.
    LaunchedEffect(diffuserSetupState) {

        // Copying the delegated state into a local val lets the is-checks smart-cast it, which a
        // delegated property does not allow.
        val diffuserSetupState = diffuserSetupState
        if (diffuserSetupState is HomeDiffuserConnectionUiState.Connected) {
            pairingUiState = PairingUiState.PairingComplete
            deviceDetailsEntity = diffuserSetupState.diffuserDetail
        } else if (diffuserSetupState is HomeDiffuserConnectionUiState.Error) {
            pairingUiState = PairingUiState.PairingFailed
        }

    }

    DiffuserPairingSheet(
        diffuserModel = homeDiffuserPairingData.diffuserModel,
        pairingUiState = pairingUiState,
        logEvent = connectDeviceViewModel::logEvent,
        onPairingButtonClick = {
            if (pairingUiState is PairingUiState.PairingComplete) {
                // Replaces the model and device type with values derived from the paired model
                // code and the hardware version reported by the diffuser.
                onContinueToOnboarding(
                    deviceDetailsEntity.copy(
                        model = homeDiffuserPairingData.diffuserModel.modelCode,
                        deviceType = DeviceTypeEnum.fromModelCodeAndHwVersion(homeDiffuserPairingData.diffuserModel.modelCode.toString(), deviceDetailsEntity.hwVersion),
                    ),
                    homeDiffuserPairingData.macId,
                )
                // Runs after the details have been handed to onboarding.
                connectDeviceViewModel.onDismissStates()
            } else {
                // Any state other than PairingComplete resets the UI to in-progress and starts a
                // new connection attempt.
                pairingUiState = (PairingUiState.PairingInProgress)
                connectToDiffuser()
            }
        }
    )

}
