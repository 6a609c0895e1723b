/*
 * Holds what is gathered while setting up a diffuser: ids, versions, network, room, location,
 * timezone and fragrance codes. toOnboardRequestEntity builds the onboarding request from it,
 * leaving out deviceId, serialNumber, modelNumber and location.
 */
package com.daldevio.datasources.entity

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

data class OnboardingDevice(
    val deviceId: String,
    val serialNumber: String,
    val modelNumber: String,
    val hwVersion: DiffuserVersion,
    val fwVersion: DiffuserVersion,
    val ssid: String,
    val userId: String,
    val roomName: EmojiString,
    val roomType: String,
    val location: DiffuserLocation?,
    val timezoneId: String,
    val setupComplete: Boolean,
    val fragranceLeftCode: String,
    val fragranceRightCode: String?
)
