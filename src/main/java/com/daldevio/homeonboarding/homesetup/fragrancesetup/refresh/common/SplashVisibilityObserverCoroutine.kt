/*
 * Hides the splash screen if it is showing. It then shows the fragrance vials without animation
 * when the view model is loading, or is connected with the matching device type. Otherwise it does
 * nothing.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.MutableState

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class SplashVisibilityObserverCoroutine(
    private val viewModel: FragranceSetupMainWallViewModel,
    private val setupFlow: HomeSetupFlow,
    private val displayFragranceVialsWithoutAnimation: suspend (CoroutineScope) -> Unit,
    private val isFragranceSetupSplashScreenVisible: MutableState<Boolean>,
) {
    public suspend fun run(scope: CoroutineScope) {
        if(isFragranceSetupSplashScreenVisible.value){
            // Keep the splash screen up briefly, hide it, then wait before continuing.
            delay(600)
            isFragranceSetupSplashScreenVisible.value = false
            delay(800)
        }
        // This is the same condition as the vial start observer. It is checked after the splash
        // delays, so with the splash up it runs about 1.4 s after entry.
        if (viewModel.uiState.value.isLoading || (viewModel.uiState.value.isConnected && setupFlow.deviceType == DiffuserModel.PURA_MINI)) {
            displayFragranceVialsWithoutAnimation(scope)
        }
    }
}
