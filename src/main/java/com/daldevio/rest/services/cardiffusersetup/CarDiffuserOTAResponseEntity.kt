/*
 * Gson-mapped response carrying major, minor and patch numbers plus a version, size, host,
 * interval and file.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, which gives a no-argument constructor; any key missing from the JSON
 * stays null.
 */
data class CarDiffuserOTAResponseEntity(
    @SerializedName("patch")
    val patch: Int? = null,
    @SerializedName("minor")
    val minor: Int? = null,
    @SerializedName("major")
    val major: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("host")
    val host: String? = null,
    @SerializedName("interval")
    val interval: Int? = null,
    @SerializedName("version")
    val version: Int? = null,
    @SerializedName("file")
    val file: String? = null,
)
