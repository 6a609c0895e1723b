/*
 * Gson body identifying a referrer by a required email, with optional first and last names sent
 * under snake_case keys.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class IdentifyReferrerRequestEntity(@SerializedName("email") val email: String,
                                         @SerializedName("first_name") val firstName: String?,
                                         @SerializedName("last_name") val lastName: String?)
