/*
 * Maps integer discover status codes to states; an unknown code, such as 5, yields LOADING.
 */
package com.daldevio.base.entities

enum class DiscoverStatusEnum(val status: Int) {
    ENABLED(1),
    DISABLED(0),
    LOADING(-1);

    companion object {
        fun fromValue(value: Int): DiscoverStatusEnum =
            values().find { it.status == value } ?: LOADING
    }
}
