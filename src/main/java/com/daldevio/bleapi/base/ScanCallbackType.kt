package com.daldevio.bleapi.base

/**
 * A null type makes the scanner choose DEFAULT for NONE and FILTER_BY_MANUFACTURER_DATA otherwise.
 */
enum class ScanCallbackType {
    /**
     * Just scans diffusers but won't filter it in any manner.
     */
    DEFAULT,
    /**
     * Filters diffusers by manufacturer data
     */
    FILTER_BY_MANUFACTURER_DATA,

    /**
     * Only passes Car Pro diffusers
     */
    AUTO_SCAN_ONBOARDED_CAR_PRO_DIFFUSERS
}
