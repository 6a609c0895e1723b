package com.daldevio.rest.services.auth

import unnamed.AuthenticatedUrl
import unnamed.FailedUrl
import unnamed.JsonField

/**
 * Both lists are nullable; callers must handle null as well as empty.
 */
data class AuthenticateUrlsResponseEntity(
    @JsonField("authenticated_urls")
    val authenticatedUrls: List<AuthenticatedUrl>?,
    @JsonField("failed_urls")
    val failedUrls: List<FailedUrl>?,
)
