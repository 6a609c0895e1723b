/*
 * Fixed "Sign In Screen" event, marked deprecated, so Kotlin uses of it raise compiler warnings.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

@Deprecated("")
class SignInScreenEvent : DefaultScreenViewedEvent("Sign In Screen")
