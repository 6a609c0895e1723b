/*
 * A screen-viewed event for the nearby diffusers permission screen that passes its name only.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class NearbyDiffusersPermissionScreenEvent
    : DefaultScreenViewedEvent("Nearby Diffusers Permission Screen")
