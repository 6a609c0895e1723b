package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * Unlike the device entities, every field here is non-nullable. The image URLs and the three
 * radial colors are kept as raw strings, and life is given in whole hours.
 */
data class FragranceDetail(
    @field:JsonKey(value = "fragranceCode")
    val fragranceCode: String,
    @field:JsonKey(value = "name")
    val name: String,
    @field:JsonKey(value = "brandName")
    val brandName: String,
    @field:JsonKey(value = "description")
    val description: String,
    @field:JsonKey(value = "expectedLifeHours")
    val expectedLifeHours: Int,
    @field:JsonKey(value = "bgImgUrl")
    val bgImgUrl: String,
    @field:JsonKey(value = "sqImgUrl")
    val sqImgUrl: String,
    @field:JsonKey(value = "radialLightColor")
    val radialLightColor: String,
    @field:JsonKey(value = "radialIntermediateColor")
    val radialIntermediateColor: String,
    @field:JsonKey(value = "radialDarkColor")
    val radialDarkColor: String
)
