package com.daldevio.base.analytics

/**
 * Logged when the intro tutorial opens; no device id is sent.
 */
class TutorialStarted : DefaultAppEvent(
    eventName = "Tutorial Started",
    deviceId = null,
)
