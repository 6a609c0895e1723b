/*
 * Defines the screen-viewed event for the account screen, passing only a screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AccountScreenEvent : DefaultScreenViewedEvent("Account Screen")
