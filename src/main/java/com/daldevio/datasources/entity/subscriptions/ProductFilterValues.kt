/*
 * Serializable filter pairing one key with the list of values for it.
 */
package com.daldevio.datasources.entity.subscriptions

import kotlinx.serialization.Serializable

@Serializable
data class ProductFilterValues(
    val key: String,
    val values: List<String>
)
