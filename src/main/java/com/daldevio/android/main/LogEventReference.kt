/*
 * Returns a bound reference to the view model's logEvent, so callers can log analytics events
 * without holding the view model.
 */
package com.daldevio.android.main

import com.daldevio.android.main.common.MainViewModel
import com.daldevio.base.analytics.AnalyticsEvent

internal fun logEventReference(mainViewModel: MainViewModel): (AnalyticsEvent) -> Unit =
    mainViewModel::logEvent
