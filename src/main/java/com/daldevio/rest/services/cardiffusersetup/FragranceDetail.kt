/*
 * Describes one fragrance as Gson reads or writes it, with each property under the JSON key of its
 * own name.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null in Kotlin, yet Gson can still leave one null when its key is missing
 * from the JSON.
 */
data class FragranceDetail(
    @SerializedName("fragranceCode") val fragranceCode: String,
    @SerializedName("name") val name: String,
    @SerializedName("brandName") val brandName: String,
    @SerializedName("description") val description: String,
    @SerializedName("expectedLifeHours") val expectedLifeHours: Int,
    @SerializedName("bgImgUrl") val bgImgUrl: String,
    @SerializedName("sqImgUrl") val sqImgUrl: String,
    @SerializedName("radialLightColor") val radialLightColor: String,
    @SerializedName("radialIntermediateColor") val radialIntermediateColor: String,
    @SerializedName("radialDarkColor") val radialDarkColor: String
)
