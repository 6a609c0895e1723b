/*
 * Screen-view event for the reset password instructions step, identified by its fixed name.
 */
package com.daldevio.base.analytics

class ResetPasswordInstructionsScreenEvent : DefaultScreenViewedEvent("Reset Password - Instructions Screen")
