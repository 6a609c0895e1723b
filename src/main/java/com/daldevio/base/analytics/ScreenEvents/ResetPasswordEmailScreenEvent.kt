/*
 * Reports the reset password email screen with an optional flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ResetPasswordEmailScreenEvent(flow: AnalyticsAppFlow? = null) : DefaultScreenViewedEvent("Reset Password - Email Screen", flow)
