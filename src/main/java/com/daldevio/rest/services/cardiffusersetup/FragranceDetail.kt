package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonKey

data class FragranceDetail(
    @JsonKey("fragranceCode") val fragranceCode: String,
    @JsonKey("name") val name: String,
    @JsonKey("brandName") val brandName: String,
    @JsonKey("description") val description: String,
    @JsonKey("expectedLifeHours") val expectedLifeHours: Int,
    @JsonKey("bgImgUrl") val bgImgUrl: String,
    @JsonKey("sqImgUrl") val sqImgUrl: String,
    @JsonKey("radialLightColor") val radialLightColor: String,
    @JsonKey("radialIntermediateColor") val radialIntermediateColor: String,
    @JsonKey("radialDarkColor") val radialDarkColor: String
)
