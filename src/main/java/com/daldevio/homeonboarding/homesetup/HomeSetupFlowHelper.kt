
package com.daldevio.homeonboarding.homesetup

import com.daldevio.base.analytics.AnalyticsAppFlow

/**
 * The analytics flow of a set-up; auto-detected set-ups count as plain onboarding.
 */
fun HomeSetupFlow.toAnalyticsAppFlow(): AnalyticsAppFlow = when (this) {
    is HomeSetupFlow.Onboarding, is HomeSetupFlow.AutoOnboarding -> AnalyticsAppFlow.ONBOARDING
    is HomeSetupFlow.OnboardingV2025 -> AnalyticsAppFlow.ONBOARDING_V2025
    is HomeSetupFlow.ChangeWifi -> AnalyticsAppFlow.CHANGE_WIFI
    is HomeSetupFlow.DiffuserReset -> AnalyticsAppFlow.DIFFUSER_RESET
}
