/*
 * Declares fragrance data access. It has explicit observer start, stop and clear calls, plus
 * suspending lookups for suggestions, car fragrances and remaining vial percentage. Home
 * fragrances are returned as Flow.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.DataFragranceEntity
import kotlinx.coroutines.flow.Flow

interface FragranceRepository {
    fun clearData()
    fun startDataObserver()
    fun stopDataObserver()
    suspend fun getFragrancesSuggestions(): List<DataFragranceEntity>

    suspend fun getCarFragrance(fragranceCode: String): DataFragranceEntity?
    suspend fun getFragrancePercentageRemaining(vialId: String): Int

    // Home Fragrances
    suspend fun getAllHomeFragrances(): Flow<List<DataFragranceEntity>>
    /**
     * Both this and observeHomeFragrance accept a nullable code and emit nullable entities.
     */
    suspend fun getHomeFragrance(fragranceCode: String?): Flow<DataFragranceEntity?>
    suspend fun observeHomeFragrance(fragranceCode: String?): Flow<DataFragranceEntity?>
}
