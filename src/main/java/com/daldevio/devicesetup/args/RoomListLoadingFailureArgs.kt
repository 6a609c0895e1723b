/*
 * Parcelable pair of an onboarding flag and a request key.
 */
package com.daldevio.devicesetup.args

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RoomListLoadingFailureArgs(
    val isOnboarding: Boolean,
    val requestKey: String,
) : Parcelable
