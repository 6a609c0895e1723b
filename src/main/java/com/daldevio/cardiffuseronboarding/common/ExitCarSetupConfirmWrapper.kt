/*
 * Wraps an onboarding screen so that leaving it needs confirmation in a modal bottom sheet, and
 * overlays a network status bar on it. The wrapped screen gets a callback that opens the sheet.
 * Confirming in the sheet disconnects through the view model and then calls onExitConfirmed, while
 * cancelling only hides the sheet. Connectivity changes drive the status bar state, which starts
 * at INITIAL.
 */
package com.daldevio.cardiffuseronboarding.common

import androidx.compose.foundation.layout.Box
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ExitCarOnboardingSetupSheet
import unnamed.CarSetupFlowMapper

@Composable
fun ExitCarSetupConfirmWrapper(
    onExitConfirmed: () -> Unit,
    screen: @Composable (onExit: () -> Unit) -> Unit
) {
    // The view model is resolved from the car onboarding Koin scope.
    val viewModel: DiffuserOnboardingCarViewModel = remember {
        // Wrapped in remember so the scope lookup runs once when this composable enters
        // composition, not on every recomposition.
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }

    val diffuserType = CarSetupFlowLocal.current.diffuserType
    val flow = CarSetupFlowMapper.map(CarSetupFlowLocal.current)
    val coroutineScope = rememberCoroutineScope()
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true
    )

    // show and hide suspend, so they are launched in the composition-bound scope, which lets plain
    // click callbacks call these lambdas.
    val showBottomSheet: () -> Unit = {
        coroutineScope.launch { bottomSheetState.show() }
    }

    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch { bottomSheetState.hide() }
    }

    val connectionState by observerNetworkConnectivityState()
    // Only Online counts as connected; every other connection state takes the offline branch
    // below.
    val isConnectedToNetwork by remember(connectionState) { derivedStateOf { connectionState == NetworkConnectionState.Online } }
    var networkConnectedStatusBarState by remember { mutableStateOf(NetworkConnectivityStatusBarState.INITIAL) }
    // A change in connectivity restarts this effect, and the restart cancels any pending delay
    // from the previous run.
    LaunchedEffect(isConnectedToNetwork) {
        when {
            !isConnectedToNetwork -> networkConnectedStatusBarState =
                NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS

            // While the state is still INITIAL, being online hides the bar instead of announcing a
            // reconnection, so starting online shows nothing.
            networkConnectedStatusBarState == NetworkConnectivityStatusBarState.INITIAL -> networkConnectedStatusBarState =
                NetworkConnectivityStatusBarState.HIDE_STATUS

            else -> {
                // For example, going offline then online shows SHOW_OFFLINE_STATUS, then
                // SHOW_ONLINE_STATUS for 3000 ms, then HIDE_STATUS. Dropping the connection within
                // those 3 seconds cancels the delay and shows the offline status instead.
                networkConnectedStatusBarState = NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
                delay(3000L)
                networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
            }
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            if (bottomSheetState.isVisible() || bottomSheetState.targetValue == ModalBottomSheetValue.Expanded || bottomSheetState.targetValue == ModalBottomSheetValue.HalfExpanded) {
                // The sheet body is composed only while the sheet is visible or moving to Expanded
                // or HalfExpanded. On exit, disconnect runs before onExitConfirmed.
                ExitCarOnboardingSetupSheet(
                     onExit = {
                        viewModel.disconnect()
                        onExitConfirmed()
                    },
                    onCancel = hideBottomSheet,
                    logEvent = viewModel::logEvent,
                    diffuserType = diffuserType,
                    flow = flow
                )
            }
        },
        sheetState = bottomSheetState,
        sheetGesturesEnabled = true,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // zIndex 1 draws the bar above the screen, at the bottom centre of the Box.
            NetworkConnectivityStatusBar(
                networkConnectivityStatusBarState = networkConnectedStatusBarState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .zIndex(1f)
            )
            // The screen receives showBottomSheet as its onExit.
            screen(showBottomSheet)
        }
    }
}
