/*
 * Where a tap landed in the quick controller: on the fragrance or on the icon.
 */
package com.daldevio.base.analytics

enum class QuickControllerTapLocation(val value: String) {
    FRAGRANCE("fragrance"),
    ICON("icon")
}
