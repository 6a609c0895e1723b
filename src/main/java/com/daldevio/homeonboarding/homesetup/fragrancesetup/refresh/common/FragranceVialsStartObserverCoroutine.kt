/*
 * Starts diffuser bay observation for one device and clears any pending continue flag. After an
 * 800 ms wait, it either shows the fragrance vials at once or starts their animations. The choice
 * depends on the view model's loading and connection state and on the setup flow's device type.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

import kotlin.reflect.KFunction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class FragranceVialsStartObserverCoroutine(
    private val deviceID: String,
    private val viewModel: FragranceSetupMainWallViewModel,
    private val setupFlow: HomeSetupFlow,
    private val displayFragranceVialsWithoutAnimation: suspend (CoroutineScope) -> Unit,
    private val startFragranceVialAnimations: suspend () -> Unit,
    private val startDiffuserBaysObservation: State<KFunction<Unit>>,
    private val continueToNextScreenTriggered: MutableState<Boolean>,
) {
    /**
     * The stored KFunction is cast to (String) -> Unit, so it must take the device ID as its only
     * argument.
     */
    public suspend fun run(scope: CoroutineScope) {
        (startDiffuserBaysObservation.value as (String) -> Unit).invoke(deviceID)
        if(continueToNextScreenTriggered.value){
            continueToNextScreenTriggered.value = false
        }
        // uiState is read only after this pause, so the branch below sees the state as it stands
        // 800 ms after observation began.
        delay(800)
        // Show the vials directly while loading or on a connected Pura Mini; otherwise animate them in.
        if (viewModel.uiState.value.isLoading || (viewModel.uiState.value.isConnected && (setupFlow.deviceType == DiffuserModel.PURA_MINI))){
            displayFragranceVialsWithoutAnimation(scope)
        } else {
            startFragranceVialAnimations()
        }
    }
}
