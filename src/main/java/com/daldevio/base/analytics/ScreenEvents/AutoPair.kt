/*
 * Groups the screen-viewed events of automatic pairing under one abstract base. Each nested class
 * fixes its screen name, and the base forwards that name and the flow to DefaultScreenViewedEvent,
 * adding a "variant" property taken from the diffuser setup version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * The flow defaults to AUTO_PAIR, but each nested subclass passes a flow explicitly, so none of
 * them relies on the default.
 */
abstract class AutoPair(
    screenName: String,
    diffuserSetupVersion: DiffuserSetupVersion?,
    flow: AnalyticsAppFlow = AnalyticsAppFlow.AUTO_PAIR
) : DefaultScreenViewedEvent(
    screenName,
    flow,
    mapOf("variant" to (diffuserSetupVersion?.serializedName ?: ""))
) {
    class DiffuserDetectedScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow) : AutoPair("Diffuser Detected Screen", diffuserSetupVersion, flow)
    class DiffuserUprightScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow) : AutoPair("Diffuser Upright Screen", diffuserSetupVersion, flow)
    /**
     * Screens reached before a diffuser is known pass null here, so their "variant" key is still
     * present but holds an empty string.
     */
    class ErrorScreenEvent(flow: AnalyticsAppFlow) : AutoPair("Error Screen", null, flow)
    class NoDiffusersFoundScreenEvent(flow: AnalyticsAppFlow) : AutoPair("No Diffusers Found Screen", null, flow)
    class PairingCompleteScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow) : AutoPair("Pairing Complete Screen", diffuserSetupVersion, flow)
    class PairingFailedScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow) : AutoPair("Pairing Failed Screen", diffuserSetupVersion, flow)
    class PairingScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow) : AutoPair("Pairing Screen", diffuserSetupVersion, flow)
    class SearchForDiffusersScreenEvent(flow: AnalyticsAppFlow) : AutoPair("Search For Diffuser Screen", null, flow)
}
