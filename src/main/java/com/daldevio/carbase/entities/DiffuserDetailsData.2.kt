package com.daldevio.carbase.entities

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import unnamed.FanIntensityConverter

/**
 * Null fragrance id and code become empty strings, so the fragrance entity always gets non-null
 * values.
 */
fun DiffuserDetailsData.asCarDiffuserBay(): CarDiffuserBay = run {
    // Stored intensity is converted to Int before it is mapped to a fan level.
    val fint = FanIntensityConverter.intensityToFanLevel(this.fragranceIntensity.toInt())

    CarDiffuserBay(
        intensity = fint,
        code = fragranceCode,
        activatedAt = cartridgeRunTimeSeconds,
        isLowFragrance = isLowFragrance,
        fragrance = DataFragranceEntity(
            id = fragranceId.orEmpty(),
            code = fragranceCode.orEmpty(),
            name = fragranceName,
            brand = brandName,
            squareImageUrl = sqImgUrl,
            backgroundImgUrl = bgImgUrl,
            vialUrl = vialImgUrl,
            expectedLifeHours = expectedLifeHours,
            productHandle = productHandle
        )
    )
}

fun DiffuserDetailsData.asCarDiffuserEntity(
    diffuserId: String,
    deviceModel: DiffuserModel,
    ledBrightness: Float? = null
) = run {
    // Blank or unparsable version strings become UNSET_VERSION, so the conversion never fails on
    // bad versions.
    val hwversion = this.hwAsDiffuserVersion() ?: DiffuserVersion.UNSET_VERSION
    val fwversion = this.fwAsDiffuserVersion() ?: DiffuserVersion.UNSET_VERSION
    // Stored brightness wins over the given one; 10 is the fallback
    val ledBrightness = this.ledBrightness ?: ledBrightness ?: 10.0f
    // The fan level always starts at 0 and the entity is always marked ready; a null update flag
    // counts as no update.
    CarDiffuser(
        base = diffuserId,
        model = deviceModel.modelCode.toString(),
        diffuserName = DiffuserNameData(EmojiString(diffuserName)),
        bay = this.asCarDiffuserBay(),
        info = DiffuserInfo(
            hwversion,
            fwversion,
            OperatingEnv.from(2),
        ),
        fanIntensityLevel = 0,
        modelVersion = diffuserVersion,
        isReadyState = true,
        needsUpdate = needsFwUpdate ?: false,
        lastConnectedAt = lastConnectedAt,
        isLowBattery = lowBattery,
        ledBrightness = ledBrightness,
        isConnected = isConnected,
        serialId = serialId
    )
}

fun DiffuserDetailsData.fwAsDiffuserVersion(): DiffuserVersion? {
    if (fw.isBlank()) return null

    // Expects "major.minor.build"; anything unparsable yields null
    return try {
        val (major, minor, build) = fw.split(".")

        DiffuserVersion(major.toInt(), minor.toInt(), build.toInt())
    } catch (e: Exception) {
        null
    }
}

fun DiffuserDetailsData.hwAsDiffuserVersion(): DiffuserVersion? {
    if (hw.isBlank()) return null
    // Expects "major.minor"; anything unparsable yields null
    return try {
        // The same rule applies with two parts: "1" gives null, and "1.2.3" gives 1.2.
        val (major, minor) = hw.split(".")

        DiffuserVersion(major.toInt(), minor.toInt())
    } catch (e: Exception) {
        null
    }
}

/**
 * Fragrance fields come from the device and fall back to the current data when missing; backend
 * firmware, cartridge run time, cartridge id, serial id and connection state always come from the
 * current data.
 */
fun CarDiffuser.toDiffuserDetailsData(
    currentDiffuserDetailsData: DiffuserDetailsData,
) = run {
    DiffuserDetailsData(
        fragranceName = bay.fragrance?.name.orEmpty(),
        brandName = bay.fragrance?.brand.orEmpty(),
        description = bay.fragrance?.description.orEmpty(),
        fragranceId = bay.fragrance?.id,
        fragranceCode = bay.code,
        fragranceIntensity = bay.fanIntensity?.let { FanIntensityConverter.fanLevelToIntensity(it) }
            ?: currentDiffuserDetailsData.fragranceIntensity,
        expectedLifeHours = bay.fragrance?.expectedLifeHours
            ?: currentDiffuserDetailsData.expectedLifeHours,
        sqImgUrl = bay.fragrance?.squareImageUrl ?: currentDiffuserDetailsData.sqImgUrl,
        vialImgUrl = bay.fragrance?.vialUrl ?: currentDiffuserDetailsData.vialImgUrl,
        bgImgUrl = bay.fragrance?.backgroundImgUrl ?: currentDiffuserDetailsData.bgImgUrl,
        isLowFragrance = bay.isFragranceLow,
        diffuserName = diffuserName.name.value,
        hw = this.info.hwVersion.toString(),
        fw = this.info.fwVersion.toString(),
        backEndFW = currentDiffuserDetailsData.backEndFW,
        deviceVersion = deviceVersion,
        activatedAt = bay.activatedAt ?: currentDiffuserDetailsData.activatedAt,
        needsFwUpdate = needsFwUpdate,
        productHandle = bay.fragrance?.productHandle ?: currentDiffuserDetailsData.productHandle,
        cartridgeRunTimeSeconds = currentDiffuserDetailsData.cartridgeRunTimeSeconds,
        lastConnectedAt = this.lastConnectedAt ?: currentDiffuserDetailsData.lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = this.ledBrightness,
        isConnected = currentDiffuserDetailsData.isConnected,
        dModel = this.diffuserModel,
        scentNotes = bay.fragrance?.scentNotes ?: ScentNotes.EMPTY,
        tags = bay.fragrance?.scentTypes ?: emptyList(),
        desc = bay.fragrance?.description.orEmpty(),
        fragranceCartridgeId = currentDiffuserDetailsData.fragranceCartridgeId,
        serialId = currentDiffuserDetailsData.serialId,
    )
}
