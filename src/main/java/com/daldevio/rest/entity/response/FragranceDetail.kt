/*
 * Fragrance description from the server: code, name, brand, text, expected life in hours, two
 * image URLs and three radial color strings.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Each of the ten properties reads the JSON key of the same name; none is nullable or has a
 * default value.
 */
data class FragranceDetail(
    @field:SerializedName(value = "fragranceCode")
    val fragranceCode: String,
    @field:SerializedName(value = "name")
    val name: String,
    @field:SerializedName(value = "brandName")
    val brandName: String,
    @field:SerializedName(value = "description")
    val description: String,
    @field:SerializedName(value = "expectedLifeHours")
    val expectedLifeHours: Int,
    @field:SerializedName(value = "bgImgUrl")
    val bgImgUrl: String,
    @field:SerializedName(value = "sqImgUrl")
    val sqImgUrl: String,
    @field:SerializedName(value = "radialLightColor")
    val radialLightColor: String,
    @field:SerializedName(value = "radialIntermediateColor")
    val radialIntermediateColor: String,
    @field:SerializedName(value = "radialDarkColor")
    val radialDarkColor: String
)
