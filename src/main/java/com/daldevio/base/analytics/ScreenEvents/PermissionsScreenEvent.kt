/*
 * Reports a view of the permissions screen under a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class PermissionsScreenEvent : DefaultScreenViewedEvent("Permissions Screen")
