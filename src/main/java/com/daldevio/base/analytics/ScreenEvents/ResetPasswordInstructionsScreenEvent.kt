/*
 * Reports the reset password instructions screen, with an optional flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ResetPasswordInstructionsScreenEvent(flow: AnalyticsAppFlow? = null) : DefaultScreenViewedEvent("Reset Password - Instructions Screen", flow)
