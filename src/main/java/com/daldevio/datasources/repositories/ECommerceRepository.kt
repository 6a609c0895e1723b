package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.UserECommerceUrls
import unnamed.AuthenticatedEcommerceUrl
import unnamed.EcommerceUrlRequest

interface ECommerceRepository {

    /**
     * Both methods take the Cognito ID token as a plain String.
     */
    suspend fun getAuthenticatedUrls(
        cognitoIdToken: String,
        urls: List<EcommerceUrlRequest>
    ): List<AuthenticatedEcommerceUrl>

    suspend fun getECommerceUrlsForUser(cognitoIdToken: String): UserECommerceUrls

}
