package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * emails is a single String, not a list, next to the single email.
 */
data class SendReferralEmailsRequestEntity(
    @field:hba("email")
    val email: String,
    @field:hba("emails")
    val emails: String
)
