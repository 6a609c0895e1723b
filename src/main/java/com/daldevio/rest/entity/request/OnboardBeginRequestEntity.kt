/*
 * Gson request body with firmware and hardware version strings, a network SSID and an account
 * value.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class OnboardBeginRequestEntity(
    @SerializedName("fwVersion") val fwVersion: String,
    @SerializedName("hwVersion") val hwVersion: String,
    @SerializedName("ssid") val ssid: String,
    @SerializedName("account") val account: String
)
