/*
 * Product groups; kotlinx.serialization encodes the constant names such as HOME, not the value
 * strings.
 */
package com.daldevio.datasources.entity.subscriptions

import kotlinx.serialization.Serializable

@Serializable
enum class ProductGroup(val value: String) {
    HOME("Home"),
    CAR("Car")
}
