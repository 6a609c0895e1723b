/*
 * Compares the bays of the current diffuser data with a newly received diffuser and reports
 * whether a vial holding the requested fragrance was inserted. It also returns that bay's wearing
 * time and expected life in hours. One result is built for each bay of the new diffuser, and the
 * first changed one is chosen.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import org.koin.core.annotation.Factory

@Factory
class DetectFragranceInsertedUseCase : UseCase<DetectFragranceInsertedUseCase.FragranceChangeInput, DetectFragranceInsertedUseCase.FragranceChangeResult>() {

    class FragranceChangeInput(
        val fragrance: String,
        val currentDiffuserData: HomeDiffuser,
        val newHomeDiffuserEntity: HomeDiffuser
    ) : UseCase.RequestValues

    class FragranceChangeResult(
        val isChanged: Boolean,
        val wearingTime: Long,
        val expectedLifeHours: Long
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: FragranceChangeInput?): FragranceChangeResult {
        return withRequestValues(requestValues) { it.run {
            val currentBays = currentDiffuserData.bays
            val list = ArrayList<FragranceChangeResult>()
            // With no current bays there is nothing to compare against, so the list stays empty
            // and the unchanged result with zero times is returned.
            if (currentBays.isNotEmpty()) {
                val newBays = newHomeDiffuserEntity.bays
                for ((key, value) in newBays) {
                    val currentBayFragment = currentBays[key]
                    val isswap = currentBayFragment?.vialId == value.vialId
                    // A bay counts as changed when another vial now sits in it and it holds the
                    // requested fragrance, or any fragrance when the requested one is empty.
                    list.add(
                        FragranceChangeResult(
                            !isswap && (value.fragranceCode?.contains(fragrance) ?: false || requestValues?.fragrance?.isEmpty() == true),
                            value.wearingTime,
                            value.fragrance?.expectedLifeHours?.toLong() ?: 0L
                        )
                    )
                }
            }

            // Example: if bay 1 keeps its vial and bay 2 got a new vial whose fragrance code
            // matches, bay 2's result is returned. If no bay changed, the first bay in iteration
            // order comes back with isChanged false.
            val changedBay = list.firstOrNull { it.isChanged }
            changedBay ?: list.firstOrNull() ?: FragranceChangeResult(false, 0L, 0L)
        } }
    }
}
