/*
 * Reports the contact us screen. The flow defaults to null when it is not given.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ContactUsScreenEvent(flow: AnalyticsAppFlow? = null) :
    DefaultScreenViewedEvent(screenName = "Contact Us Screen", flow = flow)
