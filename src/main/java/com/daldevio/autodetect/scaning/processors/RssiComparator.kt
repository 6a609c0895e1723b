/*
 * Orders scanned diffusers by ascending RSSI, so sorting with it puts the lowest signal value
 * first.
 */
package com.daldevio.autodetect.scaning.processors

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity

internal class RssiComparator : Comparator<ScannedBleDiffuserEntity> {
    override fun compare(
        o1: ScannedBleDiffuserEntity,
        o2: ScannedBleDiffuserEntity
    ): Int {
        return compareValues(o1.rssi, o2.rssi)
    }
}
