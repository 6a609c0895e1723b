/*
 * Click callback object that first runs the supplied onClick action and then reports a
 * ReplaceFragranceButtonTapped event for the scent-remaining screen through onEvent; an exception
 * from onClick stops the event from being sent.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.ReplaceFragranceButtonTapped
import com.daldevio.base.analytics.ScreenEvents.ScentRemainingScreen

class ReplaceFragranceClickHandler(
    private val onClick: () -> Unit,
    private val onEvent: (ReplaceFragranceButtonTapped) -> Unit
) : () -> Unit {

    private fun run() {
        onClick()
        onEvent(
            ReplaceFragranceButtonTapped(
                ScentRemainingScreen()
            )
        )
    }

    override fun invoke() {
        run()
    }
}
