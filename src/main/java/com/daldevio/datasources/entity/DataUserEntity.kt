/*
 * Describes a user, with defaults for a missing email, name or device map.
 */
package com.daldevio.datasources.entity

data class DataUserEntity(
    val userId: String,
    val created: Long,
    val email: String = "",
    val name: String = UNSET_NAME,
    val devices: Map<String, Int>? = null
) {
    /**
     * Device ids are the map's keys; a null map yields an empty set.
     */
    val deviceIds: Set<String> get() = devices?.keys ?: setOf()
    companion object {
        // Default for name when none is supplied.
        const val UNSET_NAME = "Not found"
    }
}
