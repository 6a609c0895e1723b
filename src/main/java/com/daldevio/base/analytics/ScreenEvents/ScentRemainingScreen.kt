/*
 * Reports a scent remaining view with no extra properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ScentRemainingScreen : DefaultScreenViewedEvent("Scent Remaining Screen")
