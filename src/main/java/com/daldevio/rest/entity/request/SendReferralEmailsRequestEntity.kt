/*
 * Holds an email and an emails field typed as a single String.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class SendReferralEmailsRequestEntity(
    @field:SerializedName("email")
    val email: String,
    @field:SerializedName("emails")
    val emails: String
)
