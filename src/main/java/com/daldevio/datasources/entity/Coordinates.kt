/*
 * Holds a parcelable, serializable latitude and longitude pair.
 */
package com.daldevio.datasources.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Coordinates(
    val latitude: Double,
    val longitude: Double
) : Parcelable {
    companion object {
        /**
         * Because of data class equality, any Coordinates(0.0, 0.0) equals this default.
         */
        val DEFAULT_COORDINATES = Coordinates(0.0, 0.0)
    }
}
