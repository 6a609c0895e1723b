/*
 * Handles a tap on the fragrance runtime display, which acts only while the device is Connected.
 * Then, with no fragrance detected, it starts the swap flow at INSERT_FRAGRANCE; otherwise it
 * opens the runtime info sheet. With any other connectivity state the tap does nothing.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.State
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

class FragranceRuntimeClick(
    private val onSwapFragrance: (SwapFragranceActionType) -> Unit,
    private val bottomSheetHandler: BottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>,
    private val connectivityState: State<BLEDeviceConnectivityState>,
    private val isNoFragranceDetected: State<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        // as? yields null for any state other than Connected, which skips the whole branch below.
        val connected = connectivityState.value as? BLEDeviceConnectivityState.Connected

        if (connected != null) {
            // When connected and no fragrance is detected, the swap flow replaces the runtime
            // info sheet.
            if (isNoFragranceDetected.value) {
                onSwapFragrance(SwapFragranceActionType.INSERT_FRAGRANCE)
                return
            }
            bottomSheetHandler.showSheet(
                DiffuserControlMainCarScreenBottomSheetType.FRAGRANCE_RUNTIME_INFO,
                true
            )
        }
    }
}
