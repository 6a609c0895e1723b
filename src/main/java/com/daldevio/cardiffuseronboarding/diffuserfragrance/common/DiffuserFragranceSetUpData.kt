/*
 * Immutable data class holding one fragrance's setup values; the three radial colour strings
 * default to empty when callers omit them.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.common

data class DiffuserFragranceSetUpData(
    val fragranceWearTime: Long,
    val expectedLifeHours: String,
    val brandName: String,
    val fragranceName: String,
    val fragranceCode: String,
    val sqImgUrl: String,
    val radialStartColor: String = "",
    val radialIntermediateColor: String = "",
    val radialEndColor: String = ""
)
