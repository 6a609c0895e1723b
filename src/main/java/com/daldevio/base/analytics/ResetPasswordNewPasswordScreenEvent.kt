/*
 * Screen-view event for the reset password new-password step, identified by its fixed name.
 */
package com.daldevio.base.analytics

class ResetPasswordNewPasswordScreenEvent : DefaultScreenViewedEvent("Reset Password - New Password Screen")
