/*
 * Describes what the set-fragrance screen was opened to do for one bay of one device, as a sealed
 * set of parcelable actions.
 */
package com.daldevio.devicesetup.selectfragrance.common

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.parcelize.Parcelize

sealed class SetFragranceScreenAction(
    open val deviceId: String,
    open val bayType: DiffuserBayType
) : Parcelable {

    @Parcelize
    data class Replace(
        override val deviceId: String,
        override val bayType: DiffuserBayType
    ) : SetFragranceScreenAction(deviceId, bayType)

    @Parcelize
    data class Insert(
        override val deviceId: String,
        override val bayType: DiffuserBayType
    ) : SetFragranceScreenAction(deviceId, bayType)

    /**
     * vialId and the dialog flag are parcelled along with the shared fields and exist only on this action.
     */
    @Parcelize
    data class UnknownFragrance(
        override val deviceId: String,
        override val bayType: DiffuserBayType,
        val vialId: String,
        val displayUnknownFragranceDetectedDialog: Boolean,
    ) : SetFragranceScreenAction(deviceId, bayType)

}
