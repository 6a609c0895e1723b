package com.daldevio.carbase.entities

import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.base.utility.DiffuserModel
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class DiffuserDetailsData(
    val expectedLifeHours: Int = 30,
    val cartridgeRunTimeSeconds: Long = 0,
    val diffuserName: String = "",
    val brandName: String = "",
    val fragranceDescription: String = "",
    val fragranceIntensity: Float = 0f,
    val fragranceName: String = "",
    val fragranceCode: String? = null,
    val fragranceId: String? = null,
    val productHandle: String? = null,
    val isLowFragrance: Boolean = false,
    val sqImgUrl: String = "",
    val vialImgUrl: String = "",
    val bgImgUrl: String = "",
    val radialLightColor: String = "",
    val radialDarkColor: String = "",
    val hw: String = "",
    val fw: String = "",
    val backEndFW: String = "",
    val diffuserVersion: String = "1",
    val activatedAt: Long = 0,
    val needsFwUpdate: Boolean? = false,
    val lastConnectedAt: Long? = 0,
    val lowBattery: Boolean? = false,
    val ledBrightness: Float? = 10f,
    val isConnected: Boolean = false,
    val diffuserModel: DiffuserModel = DiffuserModel.PURA_CAR,
    val scentNotes: ScentNotes = ScentNotes.EMPTY,
    val scentTypes: List<ScentType> = listOf(),
    val description: String = "",
    val fragranceCartridgeId: String? = null,
    val serialId: String? = null
) {

    /**
     * inWholeHours truncates, so partial hours are dropped: 5399 seconds counts as 1 hour, which
     * makes the remaining-hours figure round up.
     */
    val cartridgeRunTimeInHours get() = cartridgeRunTimeSeconds.toDuration(DurationUnit.SECONDS).inWholeHours

    /**
     * Clamped at zero so an overrun cartridge never shows negative hours: with the default 30, a
     * run time of 12 h leaves 18, while 45 h gives 0 instead of -15.
     */
    val fragranceHoursRemaining get() = maxOf(0L, expectedLifeHours - cartridgeRunTimeInHours)

    // "XXXX" marks a placeholder serial that was never set
    fun isSerialIdInvalid(): Boolean = serialId.isNullOrEmpty() || serialId == "XXXX"
}
