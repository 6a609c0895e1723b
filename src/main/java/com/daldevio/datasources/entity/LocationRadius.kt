/*
 * Fixed set of radius choices, each pairing a display string resource with a distance in meters.
 */
package com.daldevio.datasources.entity

import com.daldevio.datasources.R
import kotlin.math.abs

enum class LocationRadius(val stringRes: Int, val meters: Float) {
    FIVE_HUNDRED_FT(R.string.location_radius_500_ft, 150f),
    ONE_THOUSAND_FIVE_HUNDRED_FT(R.string.location_radius_1500_ft, 450f),
    ONE_MI(R.string.location_radius_1_mi, 1600f);

    companion object {
        fun fromMeters(meters: Float): LocationRadius {
            // Matches within 0.0001 meters of an entry; any other value, such as 200f, falls back
            // to ONE_MI.
            return entries.find { abs(it.meters - meters) <= 0.0001f } ?: ONE_MI
        }
    }
}
