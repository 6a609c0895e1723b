/*
 * App event for an away-mode trigger, reporting the status that results rather than the direction
 * of the trigger.
 */
package com.daldevio.base.analytics

class AwayModeTriggered(
    eventType: AwayModeEventType,
    flow: AnalyticsAppFlow,
    deviceId: String = ""
) : DefaultAppEvent(
    "Away Mode Triggered", deviceId, flow, EventType.APP,
    properties = mapOf(
        "status" to when (eventType) {
            /**
             * Leaving means the user is now away, so LEAVE sends "away", while ENTER sends "home".
             */
            AwayModeEventType.LEAVE -> AwayModeStatus.AWAY.status
            AwayModeEventType.ENTER -> AwayModeStatus.HOME.status
        }
    )
)
