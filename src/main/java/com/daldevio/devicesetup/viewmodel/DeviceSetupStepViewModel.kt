/*
 * Base class for setup-step view models: it reads the following step from the arguments, and
 * subclasses must implement saveResult. nextStep stays FINISH when the Bundle is null.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum

@StabilityInferred(parameters = 0)
abstract class DeviceSetupStepViewModel(application: Application) : BaseViewModel(application) {
    var nextStep: DeviceSetupStepEnum = DeviceSetupStepEnum.FINISH

    @Suppress("DEPRECATION")
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let {
            // A missing value, or one that is not a DeviceSetupStepEnum, makes the final !! throw.
            nextStep = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("com.daldevio.android.extra.next_step", DeviceSetupStepEnum::class.java)!!
            } else {
                it.getSerializable("com.daldevio.android.extra.next_step") as? DeviceSetupStepEnum
            }!!
        }
    }

    abstract fun saveResult()
}
