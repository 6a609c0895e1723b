/*
 * Holds a diffuser's identity, model and versions for analytics events and flattens them into a
 * property map.
 */
package com.daldevio.base.analytics

/**
 * Only id is public; type, hw, fw and name can be read only through asMap.
 */
class DiffuserData(
    val id: String,
    private val diffuserType: DiffuserAnalyticsType,
    private val hw: String? = null,
    private val fw: String? = null,
    private val diffuserName: String? = null
) {
    /**
     * Null hw, fw or name become empty strings, so all five keys appear in every map returned.
     */
    fun asMap(): Map<String, Any> = mapOf(
        "diffuser_id" to id,
        "diffuser_type" to diffuserType.serializedName,
        "hw" to (hw ?: ""),
        "fw" to (fw ?: ""),
        "diffuser_name" to (diffuserName ?: "")
    )
}
