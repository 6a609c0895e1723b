/*
 * Parcelable bay type plus start and end times, each of which may be null.
 */
package com.daldevio.devicecontrol.args

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimerDialogArgs(
    val bayType: DeviceBayType,
    val startTime: Long?,
    val endTime: Long?
) : Parcelable
