/*
 * Screen-viewed event for the camera permission screen, with no flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class CameraPermissionScreenEvent : DefaultScreenViewedEvent("Camera Permission Screen")
