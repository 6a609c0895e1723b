package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Every property is nullable and defaults to null, so a record can be built with only some fields
 * set and unset fields read as null. Some property names differ from their wpb strings, such as
 * diffuserName for "displayName" and otaVersion for "otaVer". Equality and copy cover every
 * property.
 */
data class WebSocketDiffuserRecordV2(
    @wpb("ambientMode")
    val ambientMode: Boolean? = null,
    @wpb("awayMode")
    val awayMode: WebSocketAwayMode? = null,
    @wpb("bay1")
    val bay1: WebSocketBay? = null,
    @wpb("bay2")
    val bay2: WebSocketBay? = null,
    @wpb("connected")
    val connected: Boolean? = null,
    @wpb("controller")
    val controller: String? = null,
    @wpb("controllingSchedule")
    val controllingSchedule: Int? = null,
    @wpb("deviceDefaults")
    val deviceDefaults: WebSocketDeviceDefaultsV2? = null,
    @wpb("deviceLocation")
    val deviceLocation: WebSocketDeviceLocation? = null,
    @wpb("fwVersion")
    val fwVersion: String? = null,
    @wpb("hwVersion")
    val hwVersion: String? = null,
    @wpb("model")
    val model: String? = null,
    @wpb("onboarded")
    val onboarded: String? = null,
    @wpb("roomName")
    val roomName: String? = null,
    @wpb("roomType")
    val roomType: String? = null,
    @wpb("displayName")
    val diffuserName: WebSocketDiffuserNameRecord? = null,
    @wpb("setupComplete")
    val isSetupComplete: Boolean? = null,
    @wpb("ssid")
    val ssid: String? = null,
    @wpb("rssi")
    val rssi: String? = null,
    @wpb("wifi")
    val wifi: WebSocketDiffuserWifiRecord? = null,
    @wpb("position")
    val position: Int? = null,
    @wpb("ota")
    val ota: WebSocketDeviceOta? = null,
    @wpb("otaVer")
    val otaVersion: Int? = null,
    @wpb("deviceVer")
    val deviceVersion: String? = null,
    @wpb("lastConnectedAt")
    val lastConnectedAt: Long? = null,
    @wpb("lastDisconnectedAt")
    val lastDisconnectedAt: Long? = null
)
