package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.schedules.ScheduleResponseEntity
import unnamed.JsonKey

/**
 * Several JSON keys differ from the property names, such as "model", "onboardedAt", "wifi",
 * "otaVer" and "deviceVer". Renaming a property keeps the wire format, but editing a JsonKey
 * changes it.
 */
data class HomeDiffuserResponseEntity(
    @JsonKey("deviceId") val deviceId: String,
    @JsonKey("model") val modelCode: Int,
    @JsonKey("position") val position: Int,
    @JsonKey("displayName") val displayName: DiffuserDisplayNameResponseEntity? = null,
    @JsonKey("bay1") val bay1: HomeDiffuserBayResponseEntity? = null,
    @JsonKey("bay2") val bay2: HomeDiffuserBayResponseEntity? = null,
    @JsonKey("ambientMode") val ambientMode: Boolean? = null,
    @JsonKey("awayMode") val awayMode: HomeDiffuserAwayModeResponseEntity? = null,
    @JsonKey("controller") val controller: String? = null,
    @JsonKey("deviceDefaults") val deviceDefaults: HomeDiffuserDefaultsResponseEntity? = null,
    @JsonKey("timer") val timer: HomeDiffuserTimerResponseEntity? = null,
    @JsonKey("controllingSchedule") val controllingSchedule: Int? = null,
    @JsonKey("schedules") val schedules: List<ScheduleResponseEntity>? = listOf(),
    @JsonKey("connected") val connected: Boolean? = null,
    @JsonKey("lastConnectedAt") val lastConnectedAt: Long? = null,
    @JsonKey("lastDisconnectedAt") val lastDisconnectedAt: Long? = null,
    @JsonKey("setupComplete") val setupComplete: Boolean? = null,
    @JsonKey("onboardedAt") val onboarded: Long? = null,
    @JsonKey("wifi") val wifiInfo: DiffuserWifiInfoResponseEntity? = null,
    @JsonKey("deviceLocation") val deviceLocation: HomeDiffuserLocationResponseEntity? = null,
    @JsonKey("fwVersion") val fwVersion: String? = null,
    @JsonKey("hwVersion") val hwVersion: String? = null,
    @JsonKey("ota") val ota: DiffuserOtaStatusResponseEntity? = null,
    @JsonKey("otaVer") val otaVersion: Int? = null,
    @JsonKey("deviceVer") val deviceVersion: String? = null,
) {
    // Builds an entry from only an id and model: position becomes 0 and every other field keeps
    // its default, so schedules is empty and isMalformedResponse is false, since fwVersion is
    // null.
    constructor(diffuserId: String, modelCode: Int) : this(
        deviceId = diffuserId,
        modelCode = modelCode,
        position = DUMMY_DIFFUSER_POSITION
    )

    // A firmware version without a hardware version marks an incomplete response
    val isMalformedResponse
        get() = hwVersion.isNullOrEmpty() && !fwVersion.isNullOrEmpty()

    companion object {
        // Position given to entries made by the id-and-model constructor.
        private const val DUMMY_DIFFUSER_POSITION = 0
    }
}
