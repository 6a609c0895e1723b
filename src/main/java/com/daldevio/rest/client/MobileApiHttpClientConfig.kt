package com.daldevio.rest.client

import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.CONFIG_FRAGRANCE_API_BASE_URL
import unnamed.HttpClientConfig

/**
 * HttpClientConfig for the mobile API data the app was started with (or the feature flag later gave).
 */
class MobileApiHttpClientConfig(private val mobileApiData: MobileApiData) : HttpClientConfig {

    override fun endpoints(): MobileApiData = mobileApiData

    override fun accessTokenHost(): String = CONFIG_FRAGRANCE_API_BASE_URL

    override fun yotpoHost(): String = YOTPO_API_HOST

    private companion object {
        const val YOTPO_API_HOST = "api.yotpo.com"
    }
}
