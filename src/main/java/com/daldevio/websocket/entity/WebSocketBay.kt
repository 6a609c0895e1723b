package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Every field is nullable with a null default, so an instance needs none of them.
 */
data class WebSocketBay(
    @rdf("activeAt")
    val activeAt: Long? = null,

    @rdf("code")
    val code: String? = null,

    @rdf("fragrance")
    val fragrance: WebSocketFragranceRecord? = null,

    @rdf("fanIntensity")
    val fanIntensity: String? = null,

    @rdf("id")
    val id: Long? = null,

    @rdf("wearingTime")
    val wearingTime: Long? = null,

    @rdf("vialId")
    val vialId: String? = null,

    @rdf("msg")
    val message: String? = null,

    @rdf("isSmartVial")
    val isSmartVial: Boolean? = null,

    @rdf("lowFragrance")
    val isFragranceLow: Boolean? = null,
)
