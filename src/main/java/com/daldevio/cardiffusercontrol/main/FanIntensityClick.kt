/*
 * Handles a tap on the fan intensity control by stepping to the next fan intensity and, when
 * allowed, reporting it to a listener and sending it to the connected diffuser. Every input is
 * read from a Compose State at tap time, so the callback sees current values without being
 * recreated. The tap does nothing while no fragrance is detected, while the enabled check returns
 * false, while the device isn't Connected, or when the next intensity maps to NONE.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.State
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getNextBLECarDiffuserFanIntensity

class FanIntensityClick(
    private val isNoFragranceDetected: State<Boolean>,
    private val fanIntensityState: State<BLECarDiffuserFanIntensity>,
    private val intensityEnabledState: State<() -> Boolean>,
    private val connectivityState: State<BLEDeviceConnectivityState>,
    private val intensityChangeListenerState: State<(BLECarDiffuserFanIntensity) -> Unit>,
    private val intensitySetterState: State<(BLEDeviceConnectivityState.Connected, SetFragranceIntensityCommandInfo.FragranceIntensity) -> Unit>,
) : Function0<Unit> {
    override operator fun invoke() {
        // No intensity change is made while no fragrance is detected.
        if (isNoFragranceDetected.value) {
            return
        }
        val newDeviceIntensity: BLECarDiffuserFanIntensity =
            fanIntensityState.value.getNextBLECarDiffuserFanIntensity()
        // Maps the fan step to the command level; for example a next intensity of MEDIUM sends
        // TWO. Any other value maps to NONE, which the check below treats as no change.
        val newFragranceIntensity = when (newDeviceIntensity) {
            BLECarDiffuserFanIntensity.OFF -> SetFragranceIntensityCommandInfo.FragranceIntensity.ZERO
            BLECarDiffuserFanIntensity.SUBTLE -> SetFragranceIntensityCommandInfo.FragranceIntensity.ONE
            BLECarDiffuserFanIntensity.MEDIUM -> SetFragranceIntensityCommandInfo.FragranceIntensity.TWO
            BLECarDiffuserFanIntensity.STRONG -> SetFragranceIntensityCommandInfo.FragranceIntensity.THREE
            else -> SetFragranceIntensityCommandInfo.FragranceIntensity.NONE
        }
        // All three must hold: the enabled lambda returns true, the state is Connected, and the
        // step has a real level; otherwise the listener is not told either.
        if (intensityEnabledState.value() && connectivityState.value is BLEDeviceConnectivityState.Connected && newFragranceIntensity != SetFragranceIntensityCommandInfo.FragranceIntensity.NONE) {
            // The listener is notified before the command is sent.
            intensityChangeListenerState.value(fanIntensityState.value.getNextBLECarDiffuserFanIntensity())
            intensitySetterState.value.invoke(
                connectivityState.value as BLEDeviceConnectivityState.Connected,
                newFragranceIntensity
            )
        }
    }
}
