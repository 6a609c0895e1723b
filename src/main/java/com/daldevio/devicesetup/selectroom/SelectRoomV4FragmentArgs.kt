/*
 * Parcelable arguments for the room selection fragment: a device id and its room name data.
 */
package com.daldevio.devicesetup.selectroom

import android.os.Parcelable
import com.daldevio.datasources.entity.DiffuserRoomNameData
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectRoomV4FragmentArgs(
    val deviceId: String,
    val roomNameData: DiffuserRoomNameData
): Parcelable
