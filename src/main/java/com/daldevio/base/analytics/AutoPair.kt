/*
 * Screen-viewed analytics events for the auto-pair screens. Each nested subclass fixes only a
 * screen name and an optional setup version and passes them up. The base class turns the version
 * into a single "variant" property. The flow defaults to AUTO_PAIR.
 */
package com.daldevio.base.analytics

/**
 * A null version becomes an empty "variant" string rather than dropping the key, so every event in
 * this family carries that property.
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

    class DiffuserDetectedScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion
    ) : AutoPair("Diffuser Detected Screen", diffuserSetupVersion)

    class DiffuserUprightScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion
    ) : AutoPair("Diffuser Upright Screen", diffuserSetupVersion)

    /**
     * Error, no-diffusers and search screens pass null, so their variant is always the empty
     * string.
     */
    class ErrorScreenEvent(
    ) : AutoPair("Error Screen", null)

    class NoDiffusersFoundScreenEvent(
    ) : AutoPair("No Diffusers Found Screen", null)

    class PairingCompleteScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion
    ) : AutoPair("Pairing Complete Screen", diffuserSetupVersion)

    class PairingFailedScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion
    ) : AutoPair("Pairing Failed Screen", diffuserSetupVersion)

    class PairingScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion
    ) : AutoPair("Pairing Screen", diffuserSetupVersion)

    class SearchForDiffusersScreenEvent(
    ) : AutoPair("Search For Diffuser Screen", null)

}
