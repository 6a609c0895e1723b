/*
 * Holds one bay's fragrance runtime state and derives display values from it. Runtime seconds are
 * split into hours and minutes for a localized string, the refill time gives whole days since
 * refill, and a gate decides whether low-fragrance options show.
 */
package com.daldevio.designsystem.components

import android.content.Context
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.R

data class FragranceRuntimeData(
    val currentRuntime: Long, // seconds
    val currentIntensityName: String,
    val refillTimestamp: Long = 0,
    val diffuserType: DiffuserType,
    val fragranceName: String,
    val fragranceImageUrl: String,
    val fragranceCode: String,
    val bay: DiffuserBayType,
    val fragrancePercentage: Int = 100,
    val fragranceExpectedDuration: String = String.EMPTY,
    val isFragranceUnknown: Boolean
) {
    // refillTimestamp is in epoch seconds
    val daysSinceRefillTimestamp: Int
        get() = ((System.currentTimeMillis() / 1000 - refillTimestamp) / (24 * 60 * 60)).toInt()

    /**
     * Keeps whole hours only, so 7384 seconds gives 2.
     */
    val runtimeHours: Long
        get() = currentRuntime / 3600

    /**
     * Takes the minutes left after whole hours: 7384 % 3600 = 184, and 184 / 60 = 3, so 2 h 3 min.
     */
    val runtimeMinutes: Long
        get() = (currentRuntime % 3600) / 60

    fun getRuntimeAnalyticsString(context: Context): String =
        context.getString(R.string.fragment_device_control_fragrance_runtime, runtimeHours, runtimeMinutes)

    /**
     * True only when the remote flag is on, fragrance is low and known, the product was found and
     * the diffuser is HOME.
     */
    fun shouldShowLowFragranceExploreOptions(isFragranceLow: Boolean, isProductNotFound: Boolean): Boolean =
        FeatureFlags.Remote.isEasyReplenishEnabled() && isFragranceLow && isFragranceUnknown.not() && !isProductNotFound && diffuserType == DiffuserType.HOME
}
