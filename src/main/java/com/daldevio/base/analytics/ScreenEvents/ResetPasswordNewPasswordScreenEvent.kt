/*
 * Reports the reset password new password screen, with an optional flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ResetPasswordNewPasswordScreenEvent(flow: AnalyticsAppFlow? = null) : DefaultScreenViewedEvent("Reset Password - New Password Screen", flow)
