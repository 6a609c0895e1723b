/*
 * Reports that no diffuser was found, with no device id; the source screen's name goes in as
 * click_source beside the setup version.
 */
package com.daldevio.base.analytics

class DidNotFindDiffuser(
    source: ScreenEvent,
    setupVersion: DiffuserSetupVersion
) : DefaultAppEvent(
    eventName = "Did Not Find Diffuser",
    deviceId = null,
    eventType = EventType.APP,
    properties = mapOf(
        "device_setup_version" to setupVersion.serializedName,
        "click_source" to source.screenName
    )
)
