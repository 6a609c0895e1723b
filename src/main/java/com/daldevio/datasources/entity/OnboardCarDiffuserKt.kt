/*
 * Converts a car diffuser being onboarded into the REST request entity, copying every field except
 * deviceId.
 */
@file:JvmName("OnboardCarDiffuserKt")

package com.daldevio.datasources.entity

import com.daldevio.rest.services.cardiffusersetup.OnboardCarDiffuserRequestEntity

fun OnboardCarDiffuser.toOnboardCarDiffuserRequestEntity(): OnboardCarDiffuserRequestEntity {
    // informationSynthesizedTime is sent as infoSynthesizedTime, and the nullable cartridge and
    // serial ids pass through unchanged, null included.
    return OnboardCarDiffuserRequestEntity(
        deviceVersion = this.deviceVersion,
        firmwareVersion = this.firmwareVersion,
        hardwareVersion = this.hardwareVersion,
        deviceName = this.deviceName,
        infoSynthesizedTime = this.informationSynthesizedTime,
        fragranceWeartime = this.fragranceWeartime,
        fragranceCode = this.fragranceCode,
        fragranceCartridgeId = this.fragranceCartridgeId,
        serialId = this.serialId
    )
}
