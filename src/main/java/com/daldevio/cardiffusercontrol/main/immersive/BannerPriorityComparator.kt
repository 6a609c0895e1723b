/*
 * Ranks status banners by ascending priorityValue using compareValues, so a sorted list or
 * priority queue yields the banner with the smallest value first.
 */
package com.daldevio.cardiffusercontrol.main.immersive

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
