/*
 * A screen-viewed event for the help center, built with only its name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class HelpCenterScreenEvent  : DefaultScreenViewedEvent("Help Center Screen")
