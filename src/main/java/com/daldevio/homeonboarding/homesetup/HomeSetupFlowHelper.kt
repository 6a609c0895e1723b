
package com.daldevio.homeonboarding.homesetup

import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.DeviceType
import unnamed.DiffuserAnalyticsMapper

/**
 * The analytics flow of a set-up; auto-detected set-ups count as plain onboarding.
 */
fun HomeSetupFlow.toAnalyticsAppFlow(): AnalyticsAppFlow = when (this) {
    is HomeSetupFlow.Onboarding, is HomeSetupFlow.AutoOnboarding -> AnalyticsAppFlow.ONBOARDING
    is HomeSetupFlow.OnboardingV2025 -> AnalyticsAppFlow.ONBOARDING_V2025
    is HomeSetupFlow.ChangeWifi -> AnalyticsAppFlow.CHANGE_WIFI
    is HomeSetupFlow.DiffuserReset -> AnalyticsAppFlow.DIFFUSER_RESET
}

/**
 * The id of the diffuser this set-up is for, which the BLE scan matches by name; null when any diffuser may be set up.
 */
fun getDeviceIdFilter(setupFlow: HomeSetupFlow): String? = when (setupFlow) {
    is HomeSetupFlow.ChangeWifi -> setupFlow.deviceId
    is HomeSetupFlow.DiffuserReset -> setupFlow.deviceId
    is HomeSetupFlow.AutoOnboarding -> setupFlow.deviceId
    is HomeSetupFlow.OnboardingV2025 -> setupFlow.deviceId
    is HomeSetupFlow.Onboarding -> null
}

/**
 * A Wi-Fi change keeps the diffuser on the account, so it is not set up (claimed) again.
 */
fun HomeSetupFlow.isDeviceSetupSkipped(): Boolean = this is HomeSetupFlow.ChangeWifi

/**
 * The set-up version analytics reports for this flow's diffuser model.
 */
fun HomeSetupFlow.toDiffuserSetupVersion(): DiffuserSetupVersion = DiffuserAnalyticsMapper.map(deviceType)

/**
 * The set-ups run as the guided onboarding (dimmed transitions, the wrong-password round trip, exiting leaves the
 * onboarding); a Wi-Fi change of a set-up diffuser only steps back.
 */
fun isGuidedFlow(flow: HomeSetupFlow): Boolean = flow !is HomeSetupFlow.ChangeWifi

/**
 * The home diffuser set-up version of this flow's model (a home set-up never holds a car model).
 */
fun HomeSetupFlow.toHomeDiffuserSetup(): DiffuserSetupVersion.HomeDiffuserSetup =
    toDiffuserSetupVersion() as DiffuserSetupVersion.HomeDiffuserSetup

/**
 * A new diffuser's set-up may be left or switched to another diffuser; a reset or Wi-Fi change is for one given diffuser.
 */
fun HomeSetupFlow.isSkipAvailable(): Boolean = this !is HomeSetupFlow.ChangeWifi && this !is HomeSetupFlow.DiffuserReset

/**
 * The fragrance set-up screens offer a back arrow (up to the step before) in the guided set-ups.
 */
fun HomeSetupFlow.hasBackNavigation(): Boolean = isGuidedFlow(this)

/**
 * The diffuser art the fragrance set-up screens draw for this flow's model (the wall models other than the 3 use the 4's).
 */
fun HomeSetupFlow.diffuserImageType(): DeviceType = when (deviceType) {
    DiffuserModel.PURA_3 -> DeviceType.PURA_3
    DiffuserModel.PURA_PLUS -> DeviceType.PURA_PLUS
    DiffuserModel.PURA_MINI -> DeviceType.PURA_MINI
    else -> DeviceType.PURA_4
}
