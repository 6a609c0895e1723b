/*
 * Tap handler that runs onOpen first and then reports an FAQTapped event for ScentRemainingScreen
 * through onEvent; if onOpen throws, no event is sent.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.FAQTapped
import com.daldevio.base.analytics.ScreenEvents.ScentRemainingScreen

class FaqTapHandler(
    private val onOpen: () -> Unit,
    private val onEvent: (Any) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onTap()
    }

    fun onTap() {
        onOpen()
        onEvent(FAQTapped(ScentRemainingScreen()))
    }
}
