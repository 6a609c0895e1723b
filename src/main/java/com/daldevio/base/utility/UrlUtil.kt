/*
 * Fixed default web addresses for content, help, chat, account, rewards, marketplace and data-sale
 * opt-out pages, kept as compile-time constants.
 */
package com.daldevio.base.utility

object UrlUtil {
    const val DISCOVER_CONTENT_CDN_URL = "https://cdn.store.example/mobile_discover_content/StaticContent.json"
    const val PURA_DEFAULT_URL = "https://brand.example"
    const val HELP_CENTER_DEFAULT_URL = "https://help.brand.example/"
    const val CHAT_URL = "https://help.brand.example/en/contact-us"
    const val DEFAULT_DELIVERIES_URL = "https://store.example/apps/account"
    const val YOTPO_URL = "https://app.swellrewards.com/api/v2"
    const val DEFAULT_MARKETPLACE_URL = "https://www.store.example/pages/mobile-app"

    const val CCPA_DATA_SALE_OPT_OUT_DEFAULT_URL = "https://brand.example/pages/do-not-sell-my-info"
}
