/*
 * Lists the car fragrance screen's states: waiting for insertion, loading, failure, or a detected
 * fragrance, known or unknown, each carrying its details.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car

import com.daldevio.datasources.entity.DataFragranceEntity

sealed interface DiffuserFragranceInfoCarScreenState {
    data object InsertFragrance : DiffuserFragranceInfoCarScreenState
    data object Progress : DiffuserFragranceInfoCarScreenState
    data object Error : DiffuserFragranceInfoCarScreenState
    data class FragranceDetected(val fragranceDetail: DataFragranceEntity) : DiffuserFragranceInfoCarScreenState
    /**
     * Holds the same payload as FragranceDetected, so only the type tells the two cases apart.
     */
    data class UnknownFragranceDetected(val fragranceDetail: DataFragranceEntity) : DiffuserFragranceInfoCarScreenState
}
