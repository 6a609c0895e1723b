/*
 * Selects API for true and FIREBASE for false; getErrorHandlingSource returns the opposite source.
 */
package com.daldevio.base.entities

enum class FragranceDataSourceEnum {
    API,
    FIREBASE;

    fun getErrorHandlingSource(): FragranceDataSourceEnum =
        if (this == API) FIREBASE else API

    companion object {
        fun fromValue(value: Boolean) : FragranceDataSourceEnum =
            if(value) API else FIREBASE
    }
}
