/*
 * Click handler that logs a button tap event for the given screen and then sends a ToAuthMethods
 * command through the supplied navigate callback.
 */
package com.daldevio.auth.home

import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ToAuthMethodsClick(
    private val model: AuthHomeViewModel,
    private val event: DefaultScreenViewedEvent,
    private val screen: String,
    private val navigate: (AuthBaseNavigationCommand) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The tap is logged before the navigation command is sent.
        model.logEvent(DefaultButtonTappedEvent(event, screen))
        navigate(
            AuthBaseNavigationCommand.ToAuthMethods()
        )
    }
}
