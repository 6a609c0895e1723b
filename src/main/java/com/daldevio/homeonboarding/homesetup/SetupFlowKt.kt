/*
 * Derives ids and analytics values from a SetupFlow, recomputing them on every access. The type
 * checks identify the variant, and the mappings use either the variant or its current deviceType.
 */
package com.daldevio.homeonboarding.homesetup

import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSetupVersion
import unnamed.DiffuserModel
import unnamed.ProductModel

internal val SetupFlow.isAutoOnboarding get() = this is SetupFlow.AutoOnboarding

internal val SetupFlow.isChangeWifi get() = this is SetupFlow.ChangeWifi

internal val SetupFlow.isDiffuserReset get() = this is SetupFlow.DiffuserReset

internal val SetupFlow.isOnboarding get() = this is SetupFlow.Onboarding

/**
 * Returns null only for Onboarding. Each cast follows its matching check, so it cannot fail.
 */
val SetupFlow.deviceIdOf: String?
    get() = when {
        isChangeWifi -> (this as SetupFlow.ChangeWifi).deviceId
        isDiffuserReset -> (this as SetupFlow.DiffuserReset).deviceId
        isAutoOnboarding -> (this as SetupFlow.AutoOnboarding).deviceId
        else -> null
    }

/**
 * Unlisted models fall back to V4_ONBOARDING_V1, and only PURA_3 maps to LEGACY.
 */
val SetupFlow.toSetupVersion: DiffuserSetupVersion
    get() = when (deviceType) {
        DiffuserModel.PURA_4 -> DiffuserSetupVersion.V4_ONBOARDING_V1
        DiffuserModel.PURA_3 -> DiffuserSetupVersion.LEGACY
        DiffuserModel.PURA_PLUS -> DiffuserSetupVersion.PLUS_ONBOARDING_V1
        DiffuserModel.PURA_MINI -> DiffuserSetupVersion.MINI_ONBOARDING_V1
        else -> DiffuserSetupVersion.V4_ONBOARDING_V1
    }

/**
 * Any model other than PURA_3, PURA_PLUS or PURA_MINI, PURA_4 included, becomes PURA_4.
 */
val SetupFlow.toProductModel: ProductModel
    get() = when (deviceType) {
        DiffuserModel.PURA_3 -> ProductModel.PURA_3
        DiffuserModel.PURA_PLUS -> ProductModel.PURA_PLUS
        DiffuserModel.PURA_MINI -> ProductModel.PURA_MINI
        else -> ProductModel.PURA_4
    }

/**
 * There is no else branch, so a new sealed variant must be added here before the code compiles.
 * AutoOnboarding reports as ONBOARDING.
 */
val SetupFlow.toAnalyticsFlow: AnalyticsAppFlow
    get() = when (this) {
        is SetupFlow.Onboarding -> AnalyticsAppFlow.ONBOARDING
        is SetupFlow.ChangeWifi -> AnalyticsAppFlow.CHANGE_WIFI
        is SetupFlow.DiffuserReset -> AnalyticsAppFlow.DIFFUSER_RESET
        is SetupFlow.AutoOnboarding -> AnalyticsAppFlow.ONBOARDING
    }
