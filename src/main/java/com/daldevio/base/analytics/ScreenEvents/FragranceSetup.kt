/*
 * Groups fragrance setup screen views under one base class. Each nested class fixes a screen name
 * and forwards the caller's flow and optional setup version. The base turns that version into the
 * single variant property before handing everything to DefaultScreenViewedEvent. Several nested
 * classes cover the unknown-fragrance path: the screen itself, scanning, and confirmation.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * The setup version may be null. In that case variant is sent as an empty string rather than left
 * out, so the property map always holds exactly one entry.
 */
abstract class FragranceSetup(
    screenName: String,
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion?
) : DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = mapOf(
        "variant" to (diffuserSetupVersion?.serializedName ?: "")
    )
) {

    /**
     * Reports the screen confirming that only one fragrance is present, with the optional setup
     * version passed through.
     */
    class OneFragranceConfirmationScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Only One Fragrance Confirmation Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Unlike its siblings, this class takes flow before diffuserSetupVersion. Positional calls
     * must follow this order, while named arguments avoid the difference.
     */
    class FragranceSetupScanQRCodeScreenEvent(
        flow: AnalyticsAppFlow,
        diffuserSetupVersion: DiffuserSetupVersion?
    ) : FragranceSetup(
        screenName = "Fragrance Setup - Scan QR Code Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Entry screen of the unknown-fragrance path. Its variant is taken from the setup version, or
     * left empty when that version is null.
     */
    class UnknownFragranceScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Unknown Fragrance Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Reports the fragrance confirmation screen. It has the same property rules as every other
     * nested class.
     */
    class ConfirmFragranceScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Confirm Fragrance Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Reports the info screen shown when fragrances are not being detected.
     */
    class FragrancesNotDetectingInfoScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Fragrance Not Detecting Info Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Scanning step within the unknown-fragrance path. Its screen name starts with the "Unknown
     * Fragrance - " prefix.
     */
    class UnknownFragranceScanScreen(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Unknown Fragrance - Scan Fragrance Screen",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )

    /**
     * Confirmation step of the unknown-fragrance path. It shares the "Unknown Fragrance - " prefix
     * with the scan screen.
     */
    class ConfirmUnknownFragranceScreen(
        diffuserSetupVersion: DiffuserSetupVersion?,
        flow: AnalyticsAppFlow
    ) : FragranceSetup(
        screenName = "Unknown Fragrance - Confirm",
        flow = flow,
        diffuserSetupVersion = diffuserSetupVersion
    )
}
