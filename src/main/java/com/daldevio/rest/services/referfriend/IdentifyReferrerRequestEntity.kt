/*
 * Request body identifying a referrer by email; first and last names may be null, which default
 * Gson omits.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class IdentifyReferrerRequestEntity(
    @SerializedName("email") val email: String,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?
)
