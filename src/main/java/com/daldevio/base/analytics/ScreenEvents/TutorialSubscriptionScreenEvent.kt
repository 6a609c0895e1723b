/*
 * Registers the tutorial subscription screen view, passing only its screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialSubscriptionScreenEvent: DefaultScreenViewedEvent("Tutorial - Subscription Screen")
