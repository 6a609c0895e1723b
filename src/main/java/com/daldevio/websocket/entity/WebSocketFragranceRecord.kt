package com.daldevio.websocket.entity

import unnamed.JsonFieldName

/**
 * Every field is nullable and defaults to null, so a payload missing any key still maps. The JSON
 * key in each annotation sets the wire name, so properties such as backgroundImgUrl can be renamed
 * freely.
 */
data class WebSocketFragranceRecord(
    @field:JsonFieldName("expectedLifeHours")
    val expectedLifeHours: Int? = null,
    @field:JsonFieldName("bgImgUrl")
    val backgroundImgLegacyUrl: String? = null,
    @field:JsonFieldName("bgScentImgUrl")
    val backgroundImgUrl: String? = null,
    @field:JsonFieldName("brandName")
    val brandName: String? = null,
    @field:JsonFieldName("description")
    val description: String? = null,
    @field:JsonFieldName("name")
    val name: String? = null,
    @field:JsonFieldName("fragranceCode")
    val fragranceCode: String? = null,
    @field:JsonFieldName("fragranceFormat")
    val fragranceFormat: String? = null,
    @field:JsonFieldName("id")
    val id: String? = null,
    @field:JsonFieldName("placeholderColor")
    val placeholderColor: String? = null,
    @field:JsonFieldName("sqImgUrl")
    val squareImageUrl: String? = null,
    @field:JsonFieldName("vialUrl")
    val vialUrl: String? = null,
    @field:JsonFieldName("scentNotes")
    val scentNotes: WebSocketScentNotesRecord? = null,
    @field:JsonFieldName("scentTypes")
    val scentTypes: List<WebSocketScentTypeRecord>? = null,
)
