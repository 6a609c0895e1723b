/*
 * Commands that start setup with arguments, restart it from a given step, or stop it.
 */
package com.daldevio.homeonboarding.homesetup.api

import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum

sealed interface HomeSetupDiffuserConfigServiceCommand {
    data class Start(val args: HomeSetupDiffuserConfigServiceArgs) : HomeSetupDiffuserConfigServiceCommand
    /**
     * Carries the step to resume from, with no other arguments.
     */
    data class Restart(val configStep: BleDeviceConfigStepEnum): HomeSetupDiffuserConfigServiceCommand
    data object Stop : HomeSetupDiffuserConfigServiceCommand
}
