/*
 * Screen-view event for the reset password email step, identified by its fixed name.
 */
package com.daldevio.base.analytics

class ResetPasswordEmailScreenEvent : DefaultScreenViewedEvent("Reset Password - Email Screen")
