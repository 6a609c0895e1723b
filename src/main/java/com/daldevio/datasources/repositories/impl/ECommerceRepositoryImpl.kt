/*
 * Resolves the shop and deliveries web-view URLs for a user according to the auth strategy in a
 * remote feature flag. The entry point either returns the configured URLs unchanged, asks the auth
 * service for multipass URLs, or sends both configured URLs to the authenticate endpoint and
 * matches the results by key. Each failed request is logged and becomes null, which the entry
 * point replaces with a hard-coded pair, so callers always receive a UserECommerceUrls. Missing
 * values, and blank ones on the multipass path, fall back field by field to that same hard-coded
 * pair.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.entities.WebViewAuthStrategy
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.Loggable
import com.daldevio.datasources.entity.UserECommerceUrls
import com.daldevio.datasources.repositories.ECommerceRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.auth.AuthenticateUrlsRequestEntity
import com.daldevio.rest.services.auth.GetMultipassUrlsRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse

import org.koin.core.annotation.Single

import timber.log.Timber
import unnamed.AuthenticatedUrl
import unnamed.UrlPair

/**
 * Koin registers one shared instance and binds it to the ECommerceRepository interface.
 */
@Single(binds = [ECommerceRepository::class])
class ECommerceRepositoryImpl(
    private val apiProvider: ApiProvider
) : ECommerceRepository, Loggable {
    companion object {
        /**
         * Keys tag each UrlPair in the request, and the lookup by key assumes the response carries
         * the same keys back.
         */
        private const val KEY_DELIVERIES_URL = "deliveries_url"
        private const val KEY_SHOP_URL = "shop_url"
        /**
         * Used both when a whole request fails and for each missing field, so the configured
         * defaults are never the fallback.
         */
        private val DEFAULT_USER_ECOMMERCE_URLS = UserECommerceUrls(
            shopUrl = "https://www.store.example/pages/mobile-app",
            deliveriesUrl = "https://store.example/apps/account"
        )
    }

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "ECommerceRepositoryImpl"

    // Authenticates the configured default urls and picks the results by key.
    private suspend fun getAuthenticatedUserUrl(
        cognitoIdToken: String,
        defaultShopUrl: String,
        defaultDeliveriesUrl: String
    ): UserECommerceUrls? {
        val urlPairs = listOf(
            UrlPair(key = KEY_SHOP_URL, url = defaultShopUrl),
            UrlPair(key = KEY_DELIVERIES_URL, url = defaultDeliveriesUrl)
        )
        // Null means the request failed, so the caller uses the hard-coded pair. An empty list
        // instead reaches the lookups below, and both fields fall back individually.
        val authenticatedUrls = getAuthenticatedUrls(cognitoIdToken, urlPairs) ?: return null
        // Elements may be null, and find takes the first match, so a duplicate key is ignored. For
        // example, if only the shop URL comes back, deliveriesUrl becomes the hard-coded value,
        // not the configured one.
        val shopUrl = authenticatedUrls.find { it?.key == KEY_SHOP_URL }?.url
            ?: DEFAULT_USER_ECOMMERCE_URLS.shopUrl
        val deliveriesUrl = authenticatedUrls.find { it?.key == KEY_DELIVERIES_URL }?.url
            ?: DEFAULT_USER_ECOMMERCE_URLS.deliveriesUrl
        return UserECommerceUrls(shopUrl, deliveriesUrl)
    }

    private suspend fun getMultipassUrls(cognitoIdToken: String): UserECommerceUrls? {
        val requestEntity = GetMultipassUrlsRequestEntity(null, cognitoIdToken)
        return when (val result = apiProvider.authService.getMultipassUrls(requestEntity).handleRestResponse("auth_get_multipass_urls")) {
            is Failure -> {
                Timber.e(this, "Error when fetching e-commerce urls", result.throwable, "getMultipassUrls")
                null
            }
            is Success -> {
                // takeIf turns empty or whitespace-only strings into null, so they fall back just
                // like a missing body or field.
                val shopUrl = result.value?.marketplaceUrl?.takeIf { it.isNotBlank() }
                    ?: DEFAULT_USER_ECOMMERCE_URLS.shopUrl
                val deliveriesUrl = result.value?.deliveriesUrl?.takeIf { it.isNotBlank() }
                    ?: DEFAULT_USER_ECOMMERCE_URLS.deliveriesUrl
                UserECommerceUrls(shopUrl, deliveriesUrl)
            }
        }
    }

    override suspend fun getAuthenticatedUrls(
        cognitoIdToken: String,
        urls: List<UrlPair>
    ): List<AuthenticatedUrl?>? {
        val requestEntity = AuthenticateUrlsRequestEntity(cognitoIdToken, urls)
        return when (val result = apiProvider.authService.authenticateUrls(requestEntity).handleRestResponse("auth_authenticate_urls")) {
            is Failure -> {
                Timber.e(this, "Error when fetching e-commerce urls", result.throwable, "getAuthenticatedUrls")
                null
            }
            is Success -> {
                // Partial failures are only logged. The call still succeeds and returns whatever
                // was authenticated.
                val failedUrls = result.value?.failedUrls
                if (!failedUrls.isNullOrEmpty()) {
                    // Produces "shop_url - <url>;deliveries_url - <url>" when both fail.
                    val failedUrlsString = failedUrls.joinToString(separator = ";") { failedUrl ->
                        "${failedUrl.key} - ${failedUrl.url}"
                    }
                    Timber.e(
                        this,
                        "Failed authenticated URLs received",
                        null,
                        "getAuthenticatedUrls",
                        mapOf("failed_urls" to failedUrlsString)
                    )
                }
                // A missing body yields an empty list rather than null, which keeps it apart from
                // a failed request.
                result.value?.authenticatedUrls ?: emptyList()
            }
        }
    }

    override suspend fun getECommerceUrlsForUser(cognitoIdToken: String): UserECommerceUrls {
        val config = FeatureFlags.Remote.eCommerceWebViewsConfig
        // The when covers every strategy. NONE never yields null and makes no network call, while
        // the other two branches can yield null, which the elvis below catches.
        return when (config.authStrategy) {
            WebViewAuthStrategy.NONE -> UserECommerceUrls(
                shopUrl = config.defaultShopUrl,
                deliveriesUrl = config.defaultDeliveriesUrl
            )
            WebViewAuthStrategy.MULTIPASS -> {
                getMultipassUrls(cognitoIdToken)
            }
            WebViewAuthStrategy.AUTHENTICATION -> {
                getAuthenticatedUserUrl(
                    cognitoIdToken = cognitoIdToken,
                    defaultShopUrl = config.defaultShopUrl,
                    defaultDeliveriesUrl = config.defaultDeliveriesUrl
                )
            }
        } ?: DEFAULT_USER_ECOMMERCE_URLS
    }
}
