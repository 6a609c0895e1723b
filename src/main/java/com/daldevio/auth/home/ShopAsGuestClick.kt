/*
 * Click handler that logs a button tap event for the given screen and then moves the view model to
 * the guest shopping state.
 */
package com.daldevio.auth.home

import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ShopAsGuestClick(
    private val model: AuthHomeViewModel,
    private val event: DefaultScreenViewedEvent,
    private val screen: String
) : () -> Unit {
    override fun invoke() {
        model.logEvent(DefaultButtonTappedEvent(event, screen))
        model.onShopAsGuestClick()
    }
}
