/*
 * Screen-viewed event for the camera permission screen, passing only the name and leaving every
 * other argument to the base class.
 */
package com.daldevio.base.analytics

class CameraPermissionScreenEvent : DefaultScreenViewedEvent("Camera Permission Screen")
