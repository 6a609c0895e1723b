/*
 * Declares one suspending fetch of DiscoverData, whose result may be null.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.discover.DiscoverData

interface DiscoverRepository {
    suspend fun getDiscoverDataV2(): DiscoverData?
}
