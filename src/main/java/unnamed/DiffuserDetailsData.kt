/*
 * Holds the details of one diffuser and its fragrance cartridge as an immutable value, with a
 * default for every field so callers set only what they know. Two computed properties work out the
 * cartridge run time in milliseconds and the remaining life in hours from the stored run seconds.
 */
package unnamed

import com.daldevio.base.entities.ScentNotes
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Remaining life truncates run time to whole hours before subtracting. With the default 30
 * expected hours and 7,199 seconds run, inWholeHours is 1, so 29 hours remain. Past 30 hours the
 * result clamps at 0.
 */
data class DiffuserDetailsData constructor(
    val expectedLifeHours: Int = 30,
    val cartridgeRunTimeSeconds: Long = 0,
    val diffuserName: String = "",
    val brandName: String = "",
    val fragranceDescription: String="",
    val fragranceIntensity: Float=0F,
    val fragranceName: String="",
    val fragranceCode: String?=null,
    val fragranceId: String?=null,
    val isLowFragrance: Boolean=false,
    val sqImgUrl: String="",
    val vialImgUrl: String="",
    val bgImgUrl: String="",
    val radialLightColor: String="",
    val radialDarkColor: String="",
    val hw: String="",
    val fw: String="",
    val backEndFW: String="",
    val diffuserVersion: String="1",

    val activatedAt: Long=0L,

    val needsFwUpdate: Boolean?=false,

    val lastConnectedAt: Long?=0L,

    val lowBattery: Boolean?=false,

    val ledBrightness: Float?=10f,

    val isConnected: Boolean = false,

    val diffuserModel: DiffuserModel = DiffuserModel.PURA_CAR,
    val scentNotes: ScentNotes = ScentNotes.EMPTY,

    val scentTypes: List<*> = emptyList<Any>(),

    val description: String = "",

    val fragranceCartridgeId: String?=null,

    val serialId: String?=null,
) {
    /**
     * Converts stored seconds to milliseconds through Duration, so 90 seconds gives 90000.
     */
    val cartridgeRunTime:Long get() =cartridgeRunTimeSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds

    // Never negative
    val remainingLifeHours:Long get() = max(0L, expectedLifeHours-cartridgeRunTimeSeconds.toDuration(DurationUnit.SECONDS).inWholeHours)
}
