/*
 * Two need-it-sooner outcomes, Accepted and Declined, each holding a string value.
 */
package com.daldevio.base.analytics

enum class NeedItSoonerStatus(val value: String) {
    ACCEPTED("Accepted"),
    DECLINED("Declined")
}
