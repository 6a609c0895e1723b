/*
 * Returns the view model's logEvent as an AnalyticsEvent callback, just as logEventHandler does.
 */
package com.daldevio.android.main

import com.daldevio.android.main.common.MainViewModel
import com.daldevio.base.analytics.AnalyticsEvent

fun logEventHandlerForTabs(viewModel: MainViewModel): (AnalyticsEvent) -> Unit {
    return viewModel::logEvent
}
