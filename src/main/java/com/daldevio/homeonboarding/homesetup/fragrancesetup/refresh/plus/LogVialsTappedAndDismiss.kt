/*
 * A no-argument function object; invoke only forwards to logAndDismiss. The screen event given at
 * construction tags every ChangeFragranceVialsTapped record, and repeated calls log and dispatch
 * again each time.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

// "Change fragrance vials" tap: logs ChangeFragranceVialsTapped, then dispatches the
// remove-all-vials UI event.
class LogVialsTappedAndDismiss(
    private val model: FragranceSetupMainWallViewModel,
    private val event: FragranceSetupScreenEvent
) : () -> Unit {
    override fun invoke() {
        logAndDismiss()
    }

    fun logAndDismiss() {
        model.logEvent(ChangeFragranceVialsTapped(event))
        // A new OnRemoveAllVials instance is built on every call.
        model.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnRemoveAllVials())
    }
}
