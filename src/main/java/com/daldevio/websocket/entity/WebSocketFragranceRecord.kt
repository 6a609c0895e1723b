/*
 * Holds one fragrance as Gson reads it from WebSocket JSON, with the nested scent notes and scent
 * types parsed into their own record classes. Every property is nullable and defaults to null, so
 * an absent key leaves that property null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketFragranceRecord(
    @field:SerializedName("expectedLifeHours")
    val expectedLifeHours: Int? = null,
    @field:SerializedName("bgImgUrl")
    val backgroundImgLegacyUrl: String? = null,
    @field:SerializedName("bgScentImgUrl")
    val backgroundImgUrl: String? = null,
    @field:SerializedName("brandName")
    val brandName: String? = null,
    @field:SerializedName("description")
    val description: String? = null,
    @field:SerializedName("name")
    val name: String? = null,
    @field:SerializedName("fragranceCode")
    val fragranceCode: String? = null,
    @field:SerializedName("fragranceFormat")
    val fragranceFormat: String? = null,
    @field:SerializedName("id")
    val id: String? = null,
    @field:SerializedName("placeholderColor")
    val placeholderColor: String? = null,
    @field:SerializedName("sqImgUrl")
    val squareImageUrl: String? = null,
    @field:SerializedName("vialUrl")
    val vialUrl: String? = null,
    @field:SerializedName("scentNotes")
    val scentNotes: WebSocketScentNotesRecord? = null,
    @field:SerializedName("scentTypes")
    val scentTypes: List<WebSocketScentTypeRecord>? = null,
)
