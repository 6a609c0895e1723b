/*
 * Turns a quick-action bay into a page index, selects that page in the view model, and then starts
 * data observation.
 */
package com.daldevio.android.diffuserlist.quickactions

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel

import kotlin.reflect.KFunction

/**
 * Internal function to select quick action bay and start observation.
 */
internal fun selectBayAndStartObservation(
    viewModel: FragranceControlViewModel,
    quickActionBay: DiffuserBayType,
    startDataObservation: androidx.compose.runtime.State<KFunction<Unit>>
) {
    val bayIndex = quickActionBay.bayIndex - 1
    // bayIndex is treated as one-based and clamped to pages 0..1: bay 1 gives 0 and bay 2 gives 1,
    // while 3 becomes 1 and 0 becomes 0.
    val clampedBayIndex = bayIndex.coerceIn(0, 1)
    
    // The page is selected before observation starts.
    viewModel.updateSelectedBayPageAndRefreshStates(clampedBayIndex)
    (startDataObservation.value as () -> Unit).invoke()
}
