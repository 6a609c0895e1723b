/*
 * Describes one fragrance decoded by Gson from a JSON object, with nested scent notes and a list
 * of scent types. Each property reads the JSON key named in its SerializedName annotation, not its
 * own name.
 */
package com.daldevio.rest.services.fragrance

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so a key missing from the payload leaves that
 * property null. Note that bgImgUrl fills bgImageLegacyUrl, while bgScentImgUrl fills bgImageUrl.
 */
data class DiffuserFragranceResponseEntity(
    @SerializedName("bgImgUrl") val bgImageLegacyUrl: String? = null,
    @SerializedName("bgScentImgUrl") val bgImageUrl: String? = null,
    @SerializedName("brandName") val brandName: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("fragranceCode") val fragranceCode: String? = null,
    @SerializedName("fragranceFormat") val fragranceFormat: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("placeholderColor") val placeholderColor: String? = null,
    @SerializedName("sqImgUrl") val sqImageUrl: String? = null,
    @SerializedName("vialUrl") val vialUrl: String? = null,
    @SerializedName("scentNotes") val scentNotes: ScentNotesResponseEntity? = null,
    @SerializedName("scentTypes") val scentTypes: List<ScentTypeResponseEntity>? = null,
    @SerializedName("expectedLifeHours") val expectedLifeHours: Int? = null,
    @SerializedName("productHandle") val productHandle: String? = null,
)
