/*
 * Fixed "Sign Up Screen" event, marked deprecated, so Kotlin uses of it raise compiler warnings.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

@Deprecated("")
class SignUpScreenEvent : DefaultScreenViewedEvent("Sign Up Screen")
