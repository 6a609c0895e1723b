/*
 * Groups the values for one over-the-air update of a car diffuser: optional patch, minor, major,
 * interval and version numbers, plus a required size, host and file. equals, hashCode and toString
 * are written by hand but cover all eight fields, as a data class would. Two instances are
 * therefore equal only when every field matches.
 */
package com.daldevio.datasources.entity.diffuser

data class CarDiffuserOTAData(
    val patch: Int?,
    val minor: Int?,
    val major: Int?,
    val size: Int,
    val host: String,
    val interval: Int?,
    val version: Int?,
    val file: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarDiffuserOTAData) return false

        if (patch != other.patch) return false
        if (minor != other.minor) return false
        if (major != other.major) return false
        if (size != other.size) return false
        if (host != other.host) return false
        if (interval != other.interval) return false
        if (version != other.version) return false
        if (file != other.file) return false

        return true
    }

    /**
     * Combines all fields in constructor order with the multiplier 31. A null Int contributes 0
     * through Kotlin's Any?.hashCode.
     */
    override fun hashCode(): Int {
        var result = patch.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + major.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + file.hashCode()
        return result
    }

    override fun toString(): String {
        return "CarDiffuserOTAData(patch=$patch," +
                " minor=$minor," +
                " major=$major," +
                " size=$size," +
                " host=$host," +
                " interval=$interval," +
                " version=$version," +
                " file=$file)"
    }
}
