package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.entity.diffuser.Diffuser

@Suppress("WARNINGS")
class PositionComparator : Comparator<Diffuser> {

    /**
     * Compares two Diffuser instances based on their position
     *
     * @param a the first [Diffuser] instance to be compared
     * @param b the second [Diffuser] instance to be compared
     * @return an integer indicating the relative ordering of [a] and [b]:
     * - a negative value if [a] should be ordered before [b]
     * - zero if [a] and [b] are considered equal in terms of ordering
     * - a positive value if [a] should be ordered after [b]
     */
    override fun compare(a: Diffuser, b: Diffuser): Int {
        // compareValues sorts a null position before any non-null one; equal positions return
        // zero, so ties keep no defined order here.
        return compareValues(a.position, b.position)
    }
}
