package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * Both bays are non-null, so every instance carries two bay entries; each hba key matches its
 * property name.
 */
data class OnboardRequestEntity(
    @field:hba("fwVersion")
    val fwVersion: String,
    @field:hba("hwVersion")
    val hwVersion: String,
    @field:hba("ssid")
    val ssid: String,
    @field:hba("account")
    val account: String,
    @field:hba("roomName")
    val roomName: String,
    @field:hba("roomType")
    val roomType: String,
    @field:hba("timezone")
    val timezone: String,
    @field:hba("setupComplete")
    val setupComplete: Boolean,
    @field:hba("bay1")
    val bay1: BayRequestEntity,
    @field:hba("bay2")
    val bay2: BayRequestEntity
)
