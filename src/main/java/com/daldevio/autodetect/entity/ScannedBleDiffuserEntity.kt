/*
 * Describes a diffuser found in a BLE scan, keyed by its MAC address. Signal strength is kept
 * outside the primary constructor, so the custom equality, hash code and id ignore it, while
 * toString still reports it.
 */
package com.daldevio.autodetect.entity

import com.daldevio.base.utility.DiffuserModel

data class ScannedBleDiffuserEntity(
    val diffuserName: String,
    val diffuserBleMacAddress: String,
    val diffuserModel: DiffuserModel,
    val modelTypeCode: Int,
    val diffuserVersionCode: Int?
) {
    /**
     * Secondary constructor that also takes rssi; the primary constructor leaves it at 0.
     */
    constructor(
        diffuserName: String,
        rssi: Int,
        diffuserBleMacAddress: String,
        diffuserModel: DiffuserModel,
        modelTypeCode: Int,
        diffuserVersionCode: Int?
    ) : this(diffuserName, diffuserBleMacAddress, diffuserModel, modelTypeCode, diffuserVersionCode) {
        this.rssi = rssi
    }

    /**
     * Mutable and not part of equals or hashCode, so two scans of one device with different rssi
     * still compare equal.
     */
    var rssi: Int = 0

    /**
     * Address lowercased with colons removed, e.g. AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
     */
    val id
        get() = diffuserBleMacAddress.lowercase().replace(":", "")

    /**
     * Compares the five constructor fields; an instance of a subclass never equals this class,
     * because javaClass must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScannedBleDiffuserEntity

        if (diffuserName != other.diffuserName) return false
        if (diffuserBleMacAddress != other.diffuserBleMacAddress) return false
        if (diffuserModel != other.diffuserModel) return false
        if (diffuserVersionCode != other.diffuserVersionCode) return false
        return modelTypeCode == other.modelTypeCode
    }

    override fun hashCode(): Int {
        var result = diffuserName.hashCode()
        result = 31 * result + diffuserBleMacAddress.hashCode()
        result = 31 * result + diffuserModel.hashCode()
        result = 31 * result + modelTypeCode.hashCode()
        result = 31 * result + (diffuserVersionCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScannedBleDiffuserEntity(diffuserName='$diffuserName', diffuserBleMacAddress='$diffuserBleMacAddress', rssi=$rssi, diffuserModel:$diffuserModel, modelTypeCode=$modelTypeCode, diffuserVersionCode=$diffuserVersionCode)"
    }
}
