@file:JvmName("OnboardingDeviceKt")

package com.daldevio.datasources.entity

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.daldevio.rest.services.onboarding.OnboardRequestEntity

fun OnboardingDevice.toOnboardRequestEntity(): OnboardRequestEntity {
    // The left code fills bay0 and the right code fills bay1; versions are sent as their toString
    // text and roomName as its raw value.
    return OnboardRequestEntity(
        fwVersion = this.fwVersion.toString(),
        hwVersion = this.hwVersion.toString(),
        ssid = this.ssid,
        userId = this.userId,
        roomName = this.roomName.value,
        roomType = this.roomType,
        timeZone = this.timezoneId,
        setupComplete = this.setupComplete,
        bay0 = BayRequestEntity(fragranceEntryCode = this.fragranceLeftCode),
        bay1 = BayRequestEntity(fragranceEntryCode = this.fragranceRightCode)
    )
}
