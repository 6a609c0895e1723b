/*
 * Lists the kinds of location choice, each with the lowercase string sent to analytics.
 */
package com.daldevio.base.analytics

enum class LocationSelectedType(val serializedName: String) {
    CURRENT("current"),
    SEARCHED("searched")
}
