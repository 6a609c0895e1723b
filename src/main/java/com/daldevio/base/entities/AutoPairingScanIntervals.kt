/*
 * Gson-mapped durations for an auto-pairing search scan and the pause between scans.
 */
package com.daldevio.base.entities

import com.google.gson.annotations.SerializedName

data class AutoPairingScanIntervals(
    @SerializedName("searchScanDuration")
    val searchScanDuration: Long,
    @SerializedName("pauseBetweenScannings")
    val pauseBetweenScannings: Long,
)
