/*
 * Collects notifications for the onboarded flag command: a Success calls
 * onCarDiffuserOnBoardingSuccess on the view model, an Error is logged as a batch event under the
 * SET_ONBOARDED_FLAG command code, and None is ignored.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import kotlinx.coroutines.flow.FlowCollector

class OnboardedFlagNotificationCollector(
    private val viewModel: CarBaseViewModel
) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            Notification.None -> {}
            is Notification.Success<*> -> {
                // Runs once per Success emission, so several successes trigger it several times.
                viewModel.onCarDiffuserOnBoardingSuccess()
            }
            is Notification.Error -> {
                val errorMessage = value.message
                viewModel.logErrorBatchEvent(BLECarDiffuserCommands.SET_ONBOARDED_FLAG.cmd, errorMessage)
            }
        }
    }
}
