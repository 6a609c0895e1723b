/*
 * Contract for components identified by a string value, which CloseTapped reports.
 */
package com.daldevio.base.analytics

interface AnalyticsComponentType {
    val value: String
}
