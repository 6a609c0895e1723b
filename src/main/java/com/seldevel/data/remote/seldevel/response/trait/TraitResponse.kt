/*
 * Holds a trait type and an optional config map that defaults to null.
 */
package com.seldevel.data.remote.seldevel.response.trait

import com.squareup.moshi.JsonClass as r99

@r99(generateAdapter = true)
data class TraitResponse(
    val type: String,
    val config: Map<String, Any>? = null,
)
