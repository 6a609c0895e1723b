/*
 * Flattens a home diffuser into one flat Braze event record: identity, online and setup state,
 * active controller and bay, firmware, fragrance-level flags, plus separate fields for the first
 * and second bays. Enum names and the firmware version are sent as strings.
 */
package com.daldevio.devicesetup.entity

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay

internal fun HomeDiffuser.toBrazeEventData(): HomeDiffuserBrazeEventData {
    // Either bay may be missing from the map, and then every field for that bay is null.
    val bay1 = this.bays[DiffuserBayType.FIRST_BAY]
    val bay2 = this.bays[DiffuserBayType.SECOND_BAY]
    val hasRoomProfile = this.roomProfile != null
    // Takes the resolved fragrance's vial code first and falls back to the bay's raw fragrance
    // code; for example, a bay with no fragrance object reports its fragranceCode.
    val bay1FragranceCode = bay1?.fragrance?.fragranceVialCode ?: bay1?.fragranceCode
    val bay2FragranceCode = bay2?.fragrance?.fragranceVialCode ?: bay2?.fragranceCode
    return HomeDiffuserBrazeEventData(
        diffuserId = this.diffuserId,
        modelCode = this.modelCode,
        diffuserName = this.diffuserName.name.value,
        isOnline = this.isOnline,
        isSetupFinished = this.isSetupFinished,
        status = this.getStatus().name,
        activeControllerType = this.activeController.raw,
        activeBay = this.activeBayType.name,
        isDeviceActive = this.isActive,
        firmwareVersion = this.info.fwVersion.toString(),
        operatingEnvironment = this.info.operatingEnv.name,
        hasLowFragranceBays = this.hasLowFragranceBays(),
        hasOutFragranceBays = this.hasOutFragranceBays(),
        roomProfileConfigured = hasRoomProfile,
        bay1FragranceCode = bay1FragranceCode,
        bay1VialId = bay1?.vialId,
        bay1WearingTime = bay1?.wearingTime,
        bay1IsSmartVial = bay1?.isSmartVial,
        bay1IsFragranceLow = bay1?.isFragranceLow,
        bay2FragranceCode = bay2FragranceCode,
        bay2VialId = bay2?.vialId,
        bay2WearingTime = bay2?.wearingTime,
        bay2IsSmartVial = bay2?.isSmartVial,
        bay2IsFragranceLow = bay2?.isFragranceLow
    )
}
