package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * One required flag per weekday; all false is still a valid value.
 */
data class WebSocketScheduleDays(
    @rdf("sunday") val sunday: Boolean,
    @rdf("monday") val monday: Boolean,
    @rdf("tuesday") val tuesday: Boolean,
    @rdf("wednesday") val wednesday: Boolean,
    @rdf("thursday") val thursday: Boolean,
    @rdf("friday") val friday: Boolean,
    @rdf("saturday") val saturday: Boolean
)
