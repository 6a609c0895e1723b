package com.shopify.checkoutsheetkit

import kotlinx.serialization.Serializable

/**
 * Represents a drawable resource.
 *
 * @property id The resource ID of the drawable
 */
@Serializable
public data class DrawableResource(val id: Int)
