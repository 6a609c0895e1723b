package com.daldevio.devicesetup.selectfragrance.common

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

sealed class SetFragranceScreenAction(
    open val deviceId: String,
    open val bayType: DeviceBayType
) : Parcelable {

    @Parcelize
    data class Replace(
        override val deviceId: String,
        override val bayType: DeviceBayType
    ) : SetFragranceScreenAction(deviceId, bayType)

    @Parcelize
    data class Insert(
        override val deviceId: String,
        override val bayType: DeviceBayType
    ) : SetFragranceScreenAction(deviceId, bayType)

    /**
     * vialId is parcelled along with the shared fields and exists only on this action.
     */
    @Parcelize
    data class UnknownFragrance(
        override val deviceId: String,
        override val bayType: DeviceBayType,
        val vialId: String,

    ) : SetFragranceScreenAction(deviceId, bayType)

}
