/*
 * Gson body naming, by integer bay, which fragrance a remove request targets.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class FragranceRemoveRequestEntity(@SerializedName(value = "bay") val bay: Int)
