package com.daldevio.base.entities

/**
 * Mobile API endpoint and version.
 *
 * @property version Mobile API version.
 * @property baseUrl Mobile API base endpoint.
 * @property secondaryUrl Optional secondary Mobile API endpoint.
 */
data class MobileApiData(
    val version: Int,
    val baseUrl: String,
    val secondaryUrl: String?
)
