/*
 * Builds a "Diffuser Connected" app event. The diffuser id is sent as the event's device id, the
 * screen name comes from the source event, and the name, type, hw and fw values become properties.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.KeyConstants.DIFFUSER_NAME_KEY
import com.daldevio.base.analytics.KeyConstants.DIFFUSER_TYPE_KEY
import com.daldevio.base.analytics.KeyConstants.FW_KEY
import com.daldevio.base.analytics.KeyConstants.HW_KEY

class DidConnectToDiffuser(
    source: ScreenEvent,
    diffuserId: String,
    diffuserName: String,
    hw: String,
    fw: String,
    diffuserType: DiffuserAnalyticsType,
    flow: String? = null
) : DefaultAppEvent(
    eventName = "Diffuser Connected",
    deviceId = diffuserId,
    flow = flow?.let { AnalyticsAppFlow.findByValue(it) },
    screenName = source.screenName,
    properties = mapOf(
        DIFFUSER_NAME_KEY to diffuserName,
        DIFFUSER_TYPE_KEY to diffuserType.serializedName,
        HW_KEY to hw,
        FW_KEY to fw
    )
)
