/*
 * Authentication methods, each paired with a lowercase label such as free form.
 */
package com.daldevio.base.analytics

enum class AuthMethod(val serializedName: String) {
    FREE_FORM("free form"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    APPLE("apple")
}
