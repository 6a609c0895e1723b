/*
 * Orders car status banners by ascending priorityValue through compareValues, so sorting puts the
 * lowest value first and equal values compare as 0.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType

import java.util.Comparator

class BannerPriorityComparator : Comparator<DiffuserControlCarStatusBannersType> {
    override fun compare(
        p0: DiffuserControlCarStatusBannersType,
        p1: DiffuserControlCarStatusBannersType
    ): Int {
        return compareValues(p0.priorityValue, p1.priorityValue)
    }
}
