package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * Only the email is required. First and last name may be null.
 */
data class IdentifyReferrerRequestEntity(
    @rdf("email") val email: String,
    @rdf("first_name") val firstName: String?,
    @rdf("last_name") val lastName: String?
)
