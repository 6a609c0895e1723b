/*
 * Turns a deep-link Uri into a typed action, or returns null when it produces none.
 */
package com.daldevio.baseui.navigation

import android.net.Uri

interface DeepLinkParser<T : DeepLinkAction> {
    fun fromDeepLink(deepLink: Uri): T?
}
