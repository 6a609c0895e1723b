/*
 * Converts between the DiffuserDetailsData record and the CarDiffuser model in both directions.
 * toDiffuserState builds a CarDiffuser, using toDiffuserInfo for the bay and the two version
 * parsers for DeviceInfo, and falls back to DiffuserVersion.UNSET_VERSION when parsing yields
 * null. mergeDetails goes the other way, preferring CarDiffuser values and filling gaps from
 * existing DiffuserDetailsData.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.utility.EmojiString

/**
 * Intensity is truncated to Int before ScentCodec.encode, which mergeDetails reverses with
 * ScentCodec.decode; a missing fragrance id or code becomes an empty string.
 */
fun DiffuserDetailsData.toDiffuserInfo() = CarDiffuserBay(
    fanIntensity = ScentCodec.encode(fragranceIntensity.toInt()),
    code = fragranceCode,
    wearingTime = cartridgeRunTimeSeconds,
    isFragranceLow = isLowFragrance,
    fragrance = FragranceEntity2(
        id = fragranceId ?: "",
        squareImageUrl = sqImgUrl,
        backgroundImgUrl = bgImgUrl,
        vialUrl = vialImgUrl,
        name = fragranceName,
        code = fragranceCode ?: "",
        expectedLifeHours = expectedLifeHours,
        brand = brandName,
    )
)

/**
 * Reads hardwareVersion: "2.5" gives DiffuserVersion(2, 5), while "2" or "2.x" throws inside the
 * try and yields null, as does a blank string; tokens past the second are ignored.
 */
fun DiffuserDetailsData.parseSoftwareVersion() =
    if (hardwareVersion.isBlank()) null
    else try {
        val tokens = hardwareVersion.split(".")
        DiffuserVersion(tokens[0].toInt(), tokens[1].toInt())
    } catch(e: Exception) {
        null
    }

/**
 * Needs three numeric dot-separated parts: "1.4.2" gives (1, 4, 2), while "1.4" fails on tokens[2]
 * and yields null.
 */
fun DiffuserDetailsData.parseFirmwareVersion() =
    if (firmwareVersion.isBlank()) null
    else try {
        val tokens = firmwareVersion.split(".")
        DiffuserVersion(tokens[0].toInt(), tokens[1].toInt(), tokens[2].toInt())
    } catch(e: Exception) {
        null
    }

/**
 * Fan intensity, device kind code 2 and hasCompatibleFw are fixed here; brightness falls back to
 * previousBrightness, then 10f, so null and 42f give 42f and two nulls give 10f.
 */
fun DiffuserDetailsData.toDiffuserState(diffuserId: String, deviceModel: DiffuserModel, previousBrightness: Float? = null) =
    CarDiffuser(
        id = diffuserId,
        diffuserModelId = deviceModel.modelCode.toString(),
        diffuserName = DiffuserName(EmojiString(diffuserName)),
        bay = toDiffuserInfo(),
        info = DeviceInfo(
            softwareVersion = parseSoftwareVersion() ?: DiffuserVersion.UNSET_VERSION,
            firmwareVersion = parseFirmwareVersion() ?: DiffuserVersion.UNSET_VERSION,
            modelType = DeviceKind.fromCode(2.toByte()),
        ),
        fanIntensity = 0,
        deviceVersion = diffuserVersion,
        hasCompatibleFw = true,
        needsFwUpdate = needsFwUpdate ?: false,
        lastConnectedAt = lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = ledBrightness ?: previousBrightness ?: 10f,
        isConnected = isConnected,
    )

/**
 * Most fields take the CarDiffuser value when non-null and otherwise keep the current one.
 * Fragrance code, id, scent notes, scent types and description come only from the CarDiffuser with
 * empty defaults, so an empty bay clears them. backEndFirmwareVersion, isConnected,
 * fragranceCartridgeId and serialId always come from the current data.
 */
fun CarDiffuser.mergeDetails(currentDiffuserDetailsData: DiffuserDetailsData) =
    DiffuserDetailsData(
        expectedLifeHours = bay.fragrance?.expectedLifeHours ?: currentDiffuserDetailsData.expectedLifeHours,
        cartridgeRunTimeSeconds = bay.wearingTime ?: currentDiffuserDetailsData.cartridgeRunTimeSeconds,
        diffuserName = diffuserName.name.value,
        brandName = bay.fragrance?.brand ?: currentDiffuserDetailsData.brandName,
        fragranceDescription = bay.fragrance?.description ?: currentDiffuserDetailsData.fragranceDescription,
        fragranceIntensity = bay.fanIntensity?.let { ScentCodec.decode(it) } ?: currentDiffuserDetailsData.fragranceIntensity,
        fragranceName = bay.fragrance?.name ?: currentDiffuserDetailsData.fragranceName,
        fragranceCode = bay.code,
        fragranceId = bay.fragrance?.id,
        scentNotes = bay.fragrance?.scentNotes ?: ScentNotes.EMPTY,
        scentTypes = bay.fragrance?.scentTypes ?: emptyList(),
        description = bay.fragrance?.description ?: "",
        isLowFragrance = bay.isFragranceLow,
        sqImgUrl = bay.fragrance?.squareImageUrl ?: currentDiffuserDetailsData.sqImgUrl,
        vialImgUrl = bay.fragrance?.vialUrl ?: currentDiffuserDetailsData.vialImgUrl,
        bgImgUrl = bay.fragrance?.backgroundImgUrl ?: currentDiffuserDetailsData.bgImgUrl,
        hardwareVersion = info.softwareVersion.toString(),
        firmwareVersion = info.firmwareVersion.toString(),
        backEndFirmwareVersion = currentDiffuserDetailsData.backEndFirmwareVersion,
        diffuserVersion = this@mergeDetails.deviceVersion,
        activatedAt = bay.activatedAt ?: currentDiffuserDetailsData.activatedAt,
        needsFwUpdate = needsFwUpdate,
        lastConnectedAt = lastConnectedAt ?: currentDiffuserDetailsData.lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = ledBrightness,
        isConnected = currentDiffuserDetailsData.isConnected,
        diffuserModel = this@mergeDetails.modelCode,
        fragranceCartridgeId = currentDiffuserDetailsData.fragranceCartridgeId,
        serialId = currentDiffuserDetailsData.serialId,
    )
