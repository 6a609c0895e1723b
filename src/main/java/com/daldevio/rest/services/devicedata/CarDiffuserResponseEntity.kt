package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * The rdf keys differ from property names in three places: bay reads "bay1", modelCode reads
 * "model", and deviceVersion reads "deviceVer".
 */
data class CarDiffuserResponseEntity (
    @field:rdf("deviceId")
    val deviceId: String,

    @field:rdf("model")
    val modelCode: Int,

    @field:rdf("position")
    val position: Int,

    @field:rdf("displayName")
    val displayName: DiffuserDisplayNameResponseEntity? = null,

    @field:rdf("fwVersion")
    val fwVersion: String? = null,

    @field:rdf("hwVersion")
    val hwVersion: String? = null,

    @field:rdf("bay1")
    val bay: CarDiffuserBayResponseEntity? = null,

    @field:rdf("needsFwUpdate")
    val needsFwUpdate: Boolean? = null,

    @field:rdf("lastConnectedAt")
    val lastConnectedAt: Long? = null,

    @field:rdf("lowBattery")
    val lowBattery: Boolean? = null,

    @field:rdf("deviceVer")
    val deviceVersion: String? = null,

    @field:rdf("ledBrightness")
    val ledBrightness: Int? = null,

    @field:rdf("batteryRemaining")
    val batteryRemaining: Int? = null
) {

    /**
     * Fills only id and model; position becomes 0 and every optional field null.
     */
    constructor(
        diffuserId: String,
        modelCode: Int
    ) : this(
        diffuserId,
        modelCode,
        0,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )

}
