/*
 * Holds a bay index that Gson writes under the JSON key "bay".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetAlwaysOnRequestEntity(
    @field:SerializedName("bay")
    val bayIndex: Int
)
