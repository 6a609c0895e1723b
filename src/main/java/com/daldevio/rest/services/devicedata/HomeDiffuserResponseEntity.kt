/*
 * Holds one diffuser record as read from JSON with Gson, where each annotation names the JSON key
 * and several Kotlin property names differ from those keys, such as model, onboardedAt, wifi,
 * otaVer and deviceVer. Only the id, model code and position have no default. The secondary
 * constructor builds a minimal record from an id and a model. isMalformedResponse checks the two
 * version strings: for example, fwVersion "1.2" with hwVersion null or "" gives true, while both
 * null gives false.
 */
package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.schedules.ScheduleResponseEntity
import com.google.gson.annotations.SerializedName

/**
 * When built from Kotlin, every optional field starts as null except schedules, which starts as an
 * empty list. Because this is a data class, equality compares all fields, including position.
 */
data class HomeDiffuserResponseEntity(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("model") val modelCode: Int,
    @SerializedName("position") val position: Int,
    @SerializedName("displayName") val displayName: DiffuserDisplayNameResponseEntity? = null,
    @SerializedName("bay1") val bay1: HomeDiffuserBayResponseEntity? = null,
    @SerializedName("bay2") val bay2: HomeDiffuserBayResponseEntity? = null,
    @SerializedName("ambientMode") val ambientMode: Boolean? = null,
    @SerializedName("awayMode") val awayMode: HomeDiffuserAwayModeResponseEntity? = null,
    @SerializedName("controller") val controller: String? = null,
    @SerializedName("deviceDefaults") val deviceDefaults: HomeDiffuserDefaultsResponseEntity? = null,
    @SerializedName("timer") val timer: HomeDiffuserTimerResponseEntity? = null,
    @SerializedName("controllingSchedule") val controllingSchedule: Int? = null,
    @SerializedName("schedules") val schedules: List<ScheduleResponseEntity?>? = listOf(),
    @SerializedName("connected") val connected: Boolean? = null,
    @SerializedName("lastConnectedAt") val lastConnectedAt: Long? = null,
    @SerializedName("lastDisconnectedAt") val lastDisconnectedAt: Long? = null,
    @SerializedName("setupComplete") val setupComplete: Boolean? = null,
    @SerializedName("onboardedAt") val onboarded: Long? = null,
    @SerializedName("wifi") val wifiInfo: DiffuserWifiInfoResponseEntity? = null,
    @SerializedName("deviceLocation") val deviceLocation: HomeDiffuserLocationResponseEntity? = null,
    @SerializedName("fwVersion") val fwVersion: String? = null,
    @SerializedName("hwVersion") val hwVersion: String? = null,
    @SerializedName("ota") val ota: DiffuserOtaStatusResponseEntity? = null,
    @SerializedName("otaVer") val otaVersion: Int? = null,
    @SerializedName("deviceVer") val deviceVersion: String? = null,
    @SerializedName("roomProfile") val roomProfile: HomeRoomProfileResponseEntity? = null,
    @SerializedName("capabilities") val capabilities: DiffuserCapabilitiesResponseEntity? = null,
    @SerializedName("diffusionMode") val diffusionMode: String? = null,
) {
    // Fills position with DUMMY_DIFFUSER_POSITION and leaves every other field at its default, so
    // the record carries no state, schedules or version data.
    constructor(diffuserId: String, modelCode: Int) : this(
        deviceId = diffuserId,
        modelCode = modelCode,
        position = DUMMY_DIFFUSER_POSITION
    )

    // A firmware version without a hardware version marks an incomplete response
    val isMalformedResponse
        get() = hwVersion.isNullOrEmpty() && !fwVersion.isNullOrEmpty()

    companion object {
        // This is the fixed position of 0 that the secondary constructor gives to every record it
        // creates.
        private const val DUMMY_DIFFUSER_POSITION = 0
    }
}
