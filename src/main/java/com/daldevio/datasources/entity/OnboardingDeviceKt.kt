@file:JvmName("OnboardingDeviceKt")

package com.daldevio.datasources.entity

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.daldevio.rest.services.onboarding.OnboardRequestEntity

fun OnboardingDevice.toOnboardRequestEntity(): OnboardRequestEntity {
    // The left code fills bay1 and the right code fills bay2; versions are sent as their toString
    // text and roomName as its raw value.
    return OnboardRequestEntity(
        fwVersion = this.fwVersion.toString(),
        hwVersion = this.hwVersion.toString(),
        ssid = this.ssid,
        account = this.userId,
        roomName = this.roomName.value,
        roomType = this.roomType,
        timezone = this.timezoneId,
        setupComplete = this.setupComplete,
        bay1 = BayRequestEntity(code = this.fragranceLeftCode),
        bay2 = BayRequestEntity(code = this.fragranceRightCode)
    )
}
