/*
 * Reports the Wi-Fi change screen with the variant as its only custom property. The parameter type
 * accepts only the home setup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

class ChangeWiFiScreenEvent(diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup) :
    DefaultScreenViewedEvent(
        screenName = "Change Wi-Fi Screen",
        customProperties = mapOf("variant" to diffuserSetupVersion.serializedName),
    )
