/*
 * Gson-mapped body carrying one required string under the JSON key name.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName

data class ChangeDiffuserNameRequestEntity(
    @field:SerializedName("name") val name: String,
)
