/*
 * Screen-view event for the sign-up screen, with no extra properties.
 */
package com.daldevio.base.analytics

class SignUpScreenEvent : DefaultScreenViewedEvent(screenName = "Sign Up Screen")
