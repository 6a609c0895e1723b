/*
 * Builds a "Diffusers Found" app event from a scan result. The screen name is taken from the
 * source screen event, the flow is passed through unchanged, and the diffuser type is sent as its
 * serialized name. Each scanned diffuser becomes one small map nested under the diffusers key.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.KeyConstants.BLUETOOTH_NAME_KEY
import com.daldevio.base.analytics.KeyConstants.DIFFUSERS_KEY
import com.daldevio.base.analytics.KeyConstants.DIFFUSER_TYPE_KEY
import com.daldevio.base.analytics.KeyConstants.IS_ONBOARDED_KEY

class DevicesFound(
    source: ScreenEvent,
    flow: AnalyticsAppFlow,
    diffuserType: DiffuserAnalyticsType,
    diffusers: List<BleScannedDiffuserAnalyticData> = emptyList()
) : DefaultAppEvent(
    "Diffusers Found",
    flow = flow,
    screenName = source.screenName,
    properties = mapOf(
        DIFFUSER_TYPE_KEY to diffuserType.serializedName,
        DIFFUSERS_KEY to diffusers.map { diffuser ->
            mapOf(
                BLUETOOTH_NAME_KEY to diffuser.bluetoothName,
                IS_ONBOARDED_KEY to diffuser.isOnboarded
            )
        }
    )
)
