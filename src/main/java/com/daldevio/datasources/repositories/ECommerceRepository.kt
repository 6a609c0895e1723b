/*
 * Declares two suspending calls keyed by a Cognito ID token. They return authenticated URLs or a
 * user's e-commerce URLs.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.UserECommerceUrls
import unnamed.AuthenticatedUrl
import unnamed.UrlPair

interface ECommerceRepository {

    /**
     * Both the returned list and each of its elements may be null.
     */
    suspend fun getAuthenticatedUrls(
        cognitoIdToken: String,
        urls: List<UrlPair>
    ): List<AuthenticatedUrl?>?

    suspend fun getECommerceUrlsForUser(cognitoIdToken: String): UserECommerceUrls

}
