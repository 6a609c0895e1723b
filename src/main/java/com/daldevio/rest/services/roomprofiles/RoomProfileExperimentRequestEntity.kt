/*
 * Gson-mapped body whose single boolean travels under the JSON key optIn.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName

data class RoomProfileExperimentRequestEntity(
    @field:SerializedName("optIn") val optIn: Boolean,
)
