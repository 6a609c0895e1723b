/*
 * Screen view event for the nearby diffusers permission screen, named by a fixed string.
 */
package com.daldevio.base.analytics

class NearbyDiffusersPermissionScreenEvent : DefaultScreenViewedEvent("Nearby Diffusers Permission Screen")
