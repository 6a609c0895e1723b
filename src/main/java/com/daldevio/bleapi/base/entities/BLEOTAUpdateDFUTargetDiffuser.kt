/*
 * A Parcelable pair of a device address and an optional name for a DFU target.
 */
package com.daldevio.bleapi.base.entities

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class BLEOTAUpdateDFUTargetDiffuser (
    val address: String,
    val name: String?
): Parcelable
