/*
 * Gson body pairing a fragrance code with the integer bay it goes into.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class FragranceRequestEntity(@SerializedName(value = "code") val code: String, @SerializedName(value = "bay") val bay: Int)
