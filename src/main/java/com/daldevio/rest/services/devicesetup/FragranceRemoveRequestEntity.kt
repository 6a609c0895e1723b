/*
 * Request body naming by integer number the bay a fragrance is removed from.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class FragranceRemoveRequestEntity(
    @field:SerializedName("bay")
    val bay: Int
)
