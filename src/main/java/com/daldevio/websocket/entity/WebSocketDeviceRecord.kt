/*
 * Holds one device's state as Gson reads it from a websocket JSON message, with nested objects for
 * bays, away mode, defaults, location and OTA mapped to their own record types. Every field is
 * nullable and defaults to null, so a message that leaves out a key leaves that property null, and
 * partial updates can be parsed without failing.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDeviceRecord(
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

    @SerializedName("deviceActiveState")
    val deviceActiveState: WebSocketDeviceActiveState? = null,

    @SerializedName("deviceDefaults")
    val deviceDefaults: WebSocketDeviceDefaults? = null,

    @SerializedName("deviceLocation")
    val deviceLocation: WebSocketDeviceLocation? = null,

    @SerializedName("deviceStatus")
    val deviceStatus: String? = null,

    @SerializedName("fwVersion")
    val fwVersion: String? = null,

    @SerializedName("hwVersion")
    val hwVersion: String? = null,

    @SerializedName("model")
    val model: String? = null,

    @SerializedName("modelNumber")
    val modelNumber: String? = null,

    @SerializedName("onboarded")
    val onboarded: String? = null,

    @SerializedName("roomName")
    val roomName: String? = null,

    @SerializedName("roomType")
    val roomType: String? = null,

    @SerializedName("rssi")
    val rssi: String? = null,

    @SerializedName("serialNumber")
    val serialNumber: String? = null,

    @SerializedName("setupComplete")
    val isSetupComplete: Boolean? = null,

    @SerializedName("ssid")
    val ssid: String? = null,
    @SerializedName("position")
    val position: Int? = null,
    @SerializedName("ota")
    val ota: WebSocketDeviceOta? = null,
    @SerializedName("otaVer")
    val otaVersion: Int? = null,
    @SerializedName("deviceVer")
    val deviceVersion: String? = null
)
