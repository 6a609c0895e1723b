package com.daldevio.base.entities

import unnamed.JsonName

/**
 * JSON keys come from JsonName, so renaming a property leaves its key unchanged.
 */
data class AutoPairingScanIntervals(
    @JsonName("searchScanDuration")
    val searchScanDuration: Long,
    @JsonName("pauseBetweenScannings")
    val pauseBetweenScannings: Long,
)
