/*
 * Builds WebView user-agent strings, choosing the format from the remote flag
 * useDefaultUAWithAppInfo, which every call and getter reads again, so results may change between
 * calls.
 */
package com.daldevio.base.utility

import com.daldevio.base.featureflags.FeatureFlags

object WebViewConfig {

    /**
     * A null custom agent keeps the default agent. With the flag on, the custom agent is appended
     * after a space. With it off, the custom agent replaces the default.
     */
    fun generateUserAgent(defaultUserAgent: String, customUserAgent: String?): String {
        if (customUserAgent == null) {
            return defaultUserAgent
        }
        return if (FeatureFlags.Remote.useDefaultUAWithAppInfo) {
            "$defaultUserAgent $customUserAgent"
        } else {
            customUserAgent
        }
    }

    private const val CUSTOM_USER_AGENT = "ExampleAndroidApp/v2/3.12.57 (0)"
    private const val CUSTOM_GUEST_USER_AGENT = "GuestAndroidApp/3.12.57 (0)"

    // V3 user agents keep only the version part before the first space.
    private val CUSTOM_USER_AGENT_V3 = "ExampleAndroidApp/" + "3.12.57 (0)".split(" ")[0]
    private val CUSTOM_GUEST_USER_AGENT_V3 = "GuestAndroidApp/" + "3.12.57 (0)".split(" ")[0]

    /**
     * The same flag also picks the shorter V3 string here.
     */
    val customUserAgent: String
        get() {
            return if (FeatureFlags.Remote.useDefaultUAWithAppInfo) {
                CUSTOM_USER_AGENT_V3
            } else {
                CUSTOM_USER_AGENT
            }
        }
    val customGuestUserAgent: String
        get() {
            return if (FeatureFlags.Remote.useDefaultUAWithAppInfo) {
                CUSTOM_GUEST_USER_AGENT_V3
            } else {
                CUSTOM_GUEST_USER_AGENT
            }
        }
}
