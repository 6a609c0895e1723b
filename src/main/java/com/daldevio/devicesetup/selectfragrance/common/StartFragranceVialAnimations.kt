/*
 * Starts both bay placeholder animations, then polls the UI state after fixed delays and replays
 * the selected bay's animation while the state holds; only changes made by other code end the
 * loop.
 */
package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.coroutines.delay
import unnamed.FragranceState as SetFragranceScreenUIState

private suspend fun startFragranceVialAnimations(
    startFragranceOnePlaceHolderAnimation: () -> Unit,
    startFragranceTwoPlaceHolderAnimation: () -> Unit,
    selectedBayType: DiffuserBayType,
    resetFragranceOnePlaceHolderAnimation: () -> Unit,
    resetFragranceTwoPlaceHolderAnimation: () -> Unit,
    ensureInsertedAnimationIsFinished: () -> Unit,
    uiState: State<SetFragranceScreenUIState>,
) {

    startFragranceOnePlaceHolderAnimation()
    startFragranceTwoPlaceHolderAnimation()

    // Only the selected bay is replayed; any bay type other than FIRST_BAY picks bay two.
    val resetAnimation =
        if (selectedBayType == DiffuserBayType.FIRST_BAY) resetFragranceOnePlaceHolderAnimation
        else resetFragranceTwoPlaceHolderAnimation

    if (uiState.value is SetFragranceScreenUIState.Remove) {
        // Every 3.5 s: if the state is still Remove, it replays and loops; if it is Inserted, it
        // calls the finish callback and exits; any other state replays once and exits.
        while (uiState.value is SetFragranceScreenUIState.Remove) {
            delay(3500L)
            if (uiState.value is SetFragranceScreenUIState.Inserted) {
                ensureInsertedAnimationIsFinished()
            } else {
                resetAnimation()
            }
        }
    } else {
        // Every 3.7 s: if the state is still Insert, it replays; any other state calls the finish
        // callback and exits. A starting state that is neither Remove nor Insert skips the loop.
        while (uiState.value is SetFragranceScreenUIState.Insert) {
            delay(3700L)
            if (uiState.value is SetFragranceScreenUIState.Insert) {
                resetAnimation()
            } else {
                ensureInsertedAnimationIsFinished()
            }
        }
    }
}
