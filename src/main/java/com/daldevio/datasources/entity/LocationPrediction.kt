/*
 * Holds one place suggestion as an id and two text lines.
 */
package com.daldevio.datasources.entity

data class LocationPrediction(
    val placeId: String,
    val primaryText: String,
    val secondaryText: String,
)
