/*
 * Maps each bay choice to an integer index, with NONE as zero.
 */
package com.daldevio.base.analytics

enum class DeviceBayType(val bayIndex: Int) {
    NONE(0),
    FIRST_BAY(1),
    SECOND_BAY(2);
}
