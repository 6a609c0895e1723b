package com.daldevio.websocket.entity

import unnamed.JsonKey

/**
 * Every field is nullable with a null default, so a key missing from a message leaves that field
 * null rather than failing. Three property names differ from their JsonKey names (isSetupComplete,
 * otaVersion, deviceVersion). rssi and onboarded are kept as String, not as numbers or booleans.
 */
data class WebSocketDeviceRecord(
    @JsonKey("ambientMode")
    val ambientMode: Boolean? = null,
    @JsonKey("awayMode")
    val awayMode: WebSocketAwayMode? = null,

    @JsonKey("bay1")
    val bay1: WebSocketBay? = null,

    @JsonKey("bay2")
    val bay2: WebSocketBay? = null,

    @JsonKey("connected")
    val connected: Boolean? = null,

    @JsonKey("controller")
    val controller: String? = null,

    @JsonKey("controllingSchedule")
    val controllingSchedule: Int? = null,

    @JsonKey("deviceActiveState")
    val deviceActiveState: WebSocketDeviceActiveState? = null,

    @JsonKey("deviceDefaults")
    val deviceDefaults: WebSocketDeviceDefaults? = null,

    @JsonKey("deviceLocation")
    val deviceLocation: WebSocketDeviceLocation? = null,

    @JsonKey("deviceStatus")
    val deviceStatus: String? = null,

    @JsonKey("fwVersion")
    val fwVersion: String? = null,

    @JsonKey("hwVersion")
    val hwVersion: String? = null,

    @JsonKey("model")
    val model: String? = null,

    @JsonKey("modelNumber")
    val modelNumber: String? = null,

    @JsonKey("onboarded")
    val onboarded: String? = null,

    @JsonKey("roomName")
    val roomName: String? = null,

    @JsonKey("roomType")
    val roomType: String? = null,

    @JsonKey("rssi")
    val rssi: String? = null,

    @JsonKey("serialNumber")
    val serialNumber: String? = null,

    @JsonKey("setupComplete")
    val isSetupComplete: Boolean? = null,

    @JsonKey("ssid")
    val ssid: String? = null,
    @JsonKey("position")
    val position: Int? = null,
    @JsonKey("ota")
    val ota: WebSocketDeviceOta? = null,
    @JsonKey("otaVer")
    val otaVersion: Int? = null,
    @JsonKey("deviceVer")
    val deviceVersion: String? = null
)
