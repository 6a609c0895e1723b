/*
 * Sends "Toast Message" with a toast_text property; because flow comes first and has a default, a
 * call that omits flow must pass toastText by name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ToastMessageScreenEvent(flow: AnalyticsAppFlow? = null, toastText: String) :
    DefaultScreenViewedEvent("Toast Message", flow, mapOf("toast_text" to toastText))
