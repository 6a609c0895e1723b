package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * Both fields are non-null Strings, and emails is a single String, not a list.
 */
data class SendReferralEmailsRequestEntity(
        @rdf("email") val email: String,
        @rdf("emails") val emails: String
)
