/*
 * Parcelize generates the Parcelable code so these three dialog strings can travel in a Bundle.
 */
package com.daldevio.android.roomslist.dialog

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewFragranceDetectedDialogArgs(
    val roomName: String,
    val fragranceVialURL: String,
    val fragranceName: String
) : Parcelable
