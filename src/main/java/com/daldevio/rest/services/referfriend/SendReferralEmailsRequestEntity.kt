/*
 * Gson request body pairing an "email" string with an "emails" string, both non-null.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class SendReferralEmailsRequestEntity(
        @SerializedName("email") val email: String,
        @SerializedName("emails") val emails: String
)
