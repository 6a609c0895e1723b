/*
 * Pairs a previously used fragrance's name with its wearing time.
 */
package com.daldevio.devicesetup.entity

class PreviousFragranceData(
    val fragranceName: String,
    val wearingTime: Long
)
