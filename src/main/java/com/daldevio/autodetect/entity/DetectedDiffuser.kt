/*
 * Holds a detected diffuser's BLE address, model, optional version code and signal strength.
 */
package com.daldevio.autodetect.entity

import com.daldevio.base.utility.DiffuserModel

data class DetectedDiffuser(
    val diffuserBleMacAddress: String,
    val diffuserModel: DiffuserModel,
    val diffuserVersionCode: Int?,
    val rssi: Int,
)
