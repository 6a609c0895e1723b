package com.daldevio.devicesetup.entity

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay

/**
 * Enums are reported by name, so renaming a constant changes event values.
 */
internal fun HomeDiffuser.toBrazeEventData(): HomeDiffuserBrazeEventData {
    // A missing bay makes all its bay fields null rather than failing.
    val bay1 = this.bays[DiffuserBayType.FIRST_BAY]
    val bay2 = this.bays[DiffuserBayType.SECOND_BAY]
    val hasRoomProfile = this.roomProfile != null
    // Prefers the attached fragrance's vial code, else the bay's fragranceCode; null when both
    // absent.
    val bay1FragranceCode = bay1?.fragrance?.fragranceVialCode ?: bay1?.fragranceCode
    val bay2FragranceCode = bay2?.fragrance?.fragranceVialCode ?: bay2?.fragranceCode
    return HomeDiffuserBrazeEventData(
        diffuserId = this.diffuserId,
        modelCode = this.modelCode,
        diffuserName = this.diffuserName.name.value,
        isOnline = this.isOnline,
        isSetupFinished = this.isSetupFinished,
        status = this.status.name,
        activeController = this.activeController.raw,
        activeBay = this.activeBayType.name,
        isDiffusing = this.isActive,
        fwVersion = this.info.fwVersion.toString(),
        operatingEnv = this.info.operatingEnv.name,
        hasLowFragranceVial = this.hasLowFragranceBays(),
        hasOutFragranceVial = this.hasOutFragranceBays(),
        hasRoomProfile = hasRoomProfile,
        bay1FragranceVialCode = bay1FragranceCode,
        bay1FragranceVialId = bay1?.vialId,
        bay1FragranceWearingTime = bay1?.wearingTime,
        bay1IsSmartVial = bay1?.isSmartVial,
        bay1HasLowFragranceVial = bay1?.isFragranceLow,
        bay2FragranceVialCode = bay2FragranceCode,
        bay2FragranceVialId = bay2?.vialId,
        bay2FragranceWearingTime = bay2?.wearingTime,
        bay2IsSmartVial = bay2?.isSmartVial,
        bay2HasLowFragranceVial = bay2?.isFragranceLow
    )
}
