/*
 * Holds only a bay index, written under the JSON key bay.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class SetAlwaysOnRequestEntity(
    @field:SerializedName("bay")
    val bayIndex: Int
)
