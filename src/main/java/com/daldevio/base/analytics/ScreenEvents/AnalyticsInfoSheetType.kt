/*
 * Kinds of info sheet, each paired with a lowercase string held in its value field.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class AnalyticsInfoSheetType(val value: String) {
    UNKNOWN("unknown"),
    ERROR("error"),
    AUTH_SESSION_END("auth session end"),
    AUTH_METHOD_CHANGE("auth method change"),
    DELETE_PRODUCT_LIST("delete product list"),
    CLEAR_PRODUCT_LIST("clear product list")
}
