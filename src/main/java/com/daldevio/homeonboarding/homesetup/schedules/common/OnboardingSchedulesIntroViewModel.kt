/*
 * Holds one boolean request flag, false at start, exposed read-only as a StateFlow and changed
 * only through the update method; the schedules intro destination watches it, navigates onward
 * when it is true, then sets it back to false.
 */
package com.daldevio.homeonboarding.homesetup.schedules.common

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class OnboardingSchedulesIntroViewModel(application: Application) : BaseViewModel(application) {
    private val _shouldContinueToOnboardingFromSchedules = MutableStateFlow(false)
    val shouldContinueToOnboardingFromSchedules: StateFlow<Boolean> = _shouldContinueToOnboardingFromSchedules.asStateFlow()

    fun updateShouldContinueToOnboardingFromSchedules(value : Boolean){
        // StateFlow ignores a value equal to the current one, so setting true twice without a
        // reset in between triggers collectors only once.
        _shouldContinueToOnboardingFromSchedules.value = value
    }
}
