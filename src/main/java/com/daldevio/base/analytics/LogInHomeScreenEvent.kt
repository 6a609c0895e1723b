/*
 * Screen view event for the login home screen; only the screen name is passed.
 */
package com.daldevio.base.analytics

class LogInHomeScreenEvent : DefaultScreenViewedEvent("Login Home Screen")
