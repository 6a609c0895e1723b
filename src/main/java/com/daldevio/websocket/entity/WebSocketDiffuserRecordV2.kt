/*
 * Holds one diffuser's state as read from websocket JSON by Gson, with each key mapped to a
 * property through @SerializedName and nested objects parsed into their own WebSocket record
 * types.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any key absent from a message stays null
 * rather than failing parsing; callers must null-check each field. Four properties differ from
 * their JSON keys: displayName maps to diffuserName, setupComplete to isSetupComplete, otaVer to
 * otaVersion, and deviceVer to deviceVersion. Note that rssi and onboarded arrive as strings, not
 * numbers or booleans.
 */
data class WebSocketDiffuserRecordV2(
    @SerializedName("ambientMode")
    val ambientMode: Boolean? = null,
    @SerializedName("awayMode")
    val awayMode: WebSocketAwayMode? = null,
    @SerializedName("bay1")
    val bay1: WebSocketBay? = null,
    @SerializedName("bay2")
    val bay2: WebSocketBay? = null,
    @SerializedName("connected")
    val connected: Boolean? = null,
    @SerializedName("controller")
    val controller: String? = null,
    @SerializedName("controllingSchedule")
    val controllingSchedule: Int? = null,
    @SerializedName("deviceDefaults")
    val deviceDefaults: WebSocketDeviceDefaultsV2? = null,
    @SerializedName("deviceLocation")
    val deviceLocation: WebSocketDeviceLocation? = null,
    @SerializedName("fwVersion")
    val fwVersion: String? = null,
    @SerializedName("hwVersion")
    val hwVersion: String? = null,
    @SerializedName("model")
    val model: String? = null,
    @SerializedName("onboarded")
    val onboarded: String? = null,
    @SerializedName("roomName")
    val roomName: String? = null,
    @SerializedName("roomType")
    val roomType: String? = null,
    @SerializedName("displayName")
    val diffuserName: WebSocketDiffuserNameRecord? = null,
    @SerializedName("setupComplete")
    val isSetupComplete: Boolean? = null,
    @SerializedName("ssid")
    val ssid: String? = null,
    @SerializedName("rssi")
    val rssi: String? = null,
    @SerializedName("wifi")
    val wifi: WebSocketDiffuserWifiRecord? = null,
    @SerializedName("position")
    val position: Int? = null,
    @SerializedName("ota")
    val ota: WebSocketDeviceOta? = null,
    @SerializedName("otaVer")
    val otaVersion: Int? = null,
    @SerializedName("deviceVer")
    val deviceVersion: String? = null,
    @SerializedName("lastConnectedAt")
    val lastConnectedAt: Long? = null,
    @SerializedName("lastDisconnectedAt")
    val lastDisconnectedAt: Long? = null
)
