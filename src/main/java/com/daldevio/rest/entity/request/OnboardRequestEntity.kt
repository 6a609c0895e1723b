/*
 * Holds the details of a device being onboarded: firmware and hardware versions, network name,
 * account, room, timezone, setup state and one nested entry per bay, each written by Gson under
 * the JSON key named in its annotation.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class OnboardRequestEntity(
    @field:SerializedName("fwVersion")
    val fwVersion: String,
    @field:SerializedName("hwVersion")
    val hwVersion: String,
    @field:SerializedName("ssid")
    val ssid: String,
    @field:SerializedName("account")
    val account: String,
    @field:SerializedName("roomName")
    val roomName: String,
    @field:SerializedName("roomType")
    val roomType: String,
    @field:SerializedName("timezone")
    val timezone: String,
    @field:SerializedName("setupComplete")
    val setupComplete: Boolean,
    @field:SerializedName("bay1")
    val bay1: BayRequestEntity,
    @field:SerializedName("bay2")
    val bay2: BayRequestEntity
)
