/*
 * Gson-mapped response body with authenticated and failed URL lists; either list is null when its
 * key is missing.
 */
package com.daldevio.rest.services.auth

import unnamed.AuthenticatedUrl
import unnamed.FailedUrl
import com.google.gson.annotations.SerializedName

data class AuthenticateUrlsResponseEntity(
    @SerializedName("authenticated_urls")
    val authenticatedUrls: List<AuthenticatedUrl>?,
    @SerializedName("failed_urls")
    val failedUrls: List<FailedUrl>?,
)
