/*
 * Converts between the flat details record that holds a car diffuser's fragrance, firmware and
 * status fields and the CarDiffuser entity with its nested bay and fragrance. asCarDiffuserEntity
 * builds the bay through asCarDiffuserBay and turns the hw and fw strings into versions. In the
 * other direction, toDiffuserDetailsData needs the current record because some fields come only
 * from it. These include cartridge run time, product handle, connection state, cartridge id,
 * serial and backend firmware. FanIntensityConverter maps intensity to fan level and back.
 */
package com.daldevio.carbase.entities

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import unnamed.FanIntensityConverter

/**
 * The defaults describe a fresh cartridge: 30 expected hours and zero run time, so all 30 hours
 * remain.
 */
data class DiffuserDetailsData(
    val expectedLifeHours: Int = 30,
    val cartridgeRunTimeSeconds: Long = 0,
    val diffuserName: String = "",
    val brandName: String = "",
    val fragranceDescription: String = "",
    val fragranceIntensity: Float = 0f,
    val fragranceName: String = "",
    val fragranceCode: String? = null,
    val fragranceId: String? = null,
    val productHandle: String? = null,
    val isLowFragrance: Boolean = false,
    val sqImgUrl: String = "",
    val vialImgUrl: String = "",
    val bgImgUrl: String = "",
    val radialLightColor: String = "",
    val radialDarkColor: String = "",
    val hw: String = "",
    val fw: String = "",
    val backEndFW: String = "",
    val diffuserVersion: String = "1",
    val activatedAt: Long = 0,
    val needsFwUpdate: Boolean? = false,
    val lastConnectedAt: Long? = 0,
    val lowBattery: Boolean? = false,
    val ledBrightness: Float? = 10f,
    val isConnected: Boolean = false,
    val diffuserModel: DiffuserModel = DiffuserModel.PURA_CAR,
    val scentNotes: ScentNotes = ScentNotes.EMPTY,
    val scentTypes: List<ScentType> = listOf(),
    val description: String = "",
    val fragranceCartridgeId: String? = null,
    val serialId: String? = null
) {

    /**
     * inWholeHours truncates, so 5399 seconds counts as 1 hour.
     */
    val cartridgeRunTimeInHours get() = cartridgeRunTimeSeconds.toDuration(DurationUnit.SECONDS).inWholeHours

    /**
     * Int minus Long gives a Long, and it is clamped at zero. With 30 expected hours, 126000
     * seconds is 35 hours and gives 0, not -5.
     */
    val fragranceHoursRemaining get() = maxOf(0L, expectedLifeHours - cartridgeRunTimeInHours)

    // "XXXX" marks a placeholder serial that was never set
    fun isSerialIdInvalid(): Boolean = serialId.isNullOrEmpty() || serialId == "XXXX"
}

fun DiffuserDetailsData.asCarDiffuserBay(): CarDiffuserBay = run {
    // The Float intensity is truncated before conversion, so 7.9 becomes 7.
    val fint = FanIntensityConverter.intensityToFanLevel(this.fragranceIntensity.toInt())

    // A null fragranceId or fragranceCode becomes an empty string inside the fragrance entity,
    // while the bay's own code stays nullable.
    CarDiffuserBay(
        fanIntensity = fint,
        code = fragranceCode,
        activatedAt = activatedAt,
        isFragranceLow = isLowFragrance,
        fragrance = DataFragranceEntity(
            id = fragranceId.orEmpty(),
            fragranceVialCode = fragranceCode.orEmpty(),
            name = fragranceName,
            brand = brandName,
            squareImageUrl = sqImgUrl,
            backgroundImageUrl = bgImgUrl,
            vialUrl = vialImgUrl,
            expectedLifeHours = expectedLifeHours
        )
    )
}

/**
 * The model code comes from the deviceModel argument, not from the record's own diffuserModel
 * field.
 */
fun DiffuserDetailsData.asCarDiffuserEntity(
    diffuserId: String,
    deviceModel: DiffuserModel,
    ledBrightness: Float? = null
) = run {
    // A blank or malformed version string falls back to UNSET_VERSION, so the entity never holds a
    // null version.
    val hwversion = this.hwAsDiffuserVersion() ?: DiffuserVersion.UNSET_VERSION
    val fwversion = this.fwAsDiffuserVersion() ?: DiffuserVersion.UNSET_VERSION
    // Stored brightness wins over the given one; 10 is the fallback
    val ledBrightness = this.ledBrightness ?: ledBrightness ?: 10.0f
    // The fan level is the bay's, and the entity is always marked ready; a null update flag
    // counts as no update.
    CarDiffuser(
        diffuserId = diffuserId,
        modelCode = deviceModel.modelCode.toString(),
        diffuserName = DiffuserNameData(EmojiString(diffuserName)),
        bay = this.asCarDiffuserBay(),
        info = DiffuserInfo(
            hwversion,
            fwversion,
            OperatingEnv.from(2),
        ),
        deviceVersion = diffuserVersion,
        isInitialized = true,
        needsFwUpdate = needsFwUpdate ?: false,
        lastConnectedAt = lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = ledBrightness,
        isConnected = isConnected,
        serialId = serialId
    )
}

/**
 * Returns null rather than throwing, and callers substitute a default.
 */
fun DiffuserDetailsData.fwAsDiffuserVersion(): DiffuserVersion? {
    if (fw.isBlank()) return null

    // Expects "major.minor.build"; anything unparsable yields null
    return try {
        val (major, minor, build) = fw.split(".")

        // A non-numeric part such as "2.x.5" throws NumberFormatException, which the catch turns
        // into null.
        DiffuserVersion(major.toInt(), minor.toInt(), build.toInt())
    } catch (e: Exception) {
        null
    }
}

fun DiffuserDetailsData.hwAsDiffuserVersion(): DiffuserVersion? {
    if (hw.isBlank()) return null
    // Expects "major.minor"; anything unparsable yields null
    return try {
        // "3.1" gives (3, 1), while "3" fails destructuring and gives null. A third part is
        // ignored.
        val (major, minor) = hw.split(".")

        DiffuserVersion(major.toInt(), minor.toInt())
    } catch (e: Exception) {
        null
    }
}

/**
 * Builds a fresh record rather than copying currentDiffuserDetailsData, so any field not named
 * here gets its class default.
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
        bgImgUrl = bay.fragrance?.backgroundImageUrl ?: currentDiffuserDetailsData.bgImgUrl,
        isLowFragrance = bay.isFragranceLow,
        diffuserName = diffuserName.name.value,
        hw = this.info.hwVersion.toString(),
        fw = this.info.fwVersion.toString(),
        backEndFW = currentDiffuserDetailsData.backEndFW,
        diffuserVersion = deviceVersion,
        activatedAt = bay.activatedAt ?: currentDiffuserDetailsData.activatedAt,
        needsFwUpdate = needsFwUpdate,
        productHandle = currentDiffuserDetailsData.productHandle,
        cartridgeRunTimeSeconds = currentDiffuserDetailsData.cartridgeRunTimeSeconds,
        lastConnectedAt = this.lastConnectedAt ?: currentDiffuserDetailsData.lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = this.ledBrightness,
        isConnected = currentDiffuserDetailsData.isConnected,
        diffuserModel = this.diffuserModel,
        scentNotes = bay.fragrance?.let { ScentNotes(it.topNotes.notes(), it.middleNotes.notes(), it.bottomNotes.notes()) } ?: ScentNotes.EMPTY,
        scentTypes = bay.fragrance?.scentTypes ?: emptyList(),
        fragranceCartridgeId = currentDiffuserDetailsData.fragranceCartridgeId,
        serialId = currentDiffuserDetailsData.serialId,
    )
}

/** The fragrance entity keeps each note list as one ", "-joined text. */
private fun String.notes(): List<String> = split(", ").filter { it.isNotBlank() }
