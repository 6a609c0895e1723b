/*
 * Builds the select-Wi-Fi-network screen analytics event from a setup version and an app flow.
 * Because it implements the two-argument function type, an instance can be passed wherever such an
 * event builder is expected.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Onboarding

class SelectWiFiNetworkEventFactory : (DiffuserSetupVersion, AnalyticsAppFlow) -> Onboarding.SelectWifiNetworkScreenEvent {
    override fun invoke(
        diffuserSetupVersion: DiffuserSetupVersion,
        appFlow: AnalyticsAppFlow
    ) = Onboarding.SelectWifiNetworkScreenEvent(diffuserSetupVersion, appFlow)
}
