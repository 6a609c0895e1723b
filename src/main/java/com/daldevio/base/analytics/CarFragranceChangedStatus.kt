/*
 * Status values whose strings fill the "status" property of CarFragranceChanged.
 */
package com.daldevio.base.analytics

enum class CarFragranceChangedStatus(val value: String) {
    ADDED("Added"),
    REMOVED("Removed")
}
