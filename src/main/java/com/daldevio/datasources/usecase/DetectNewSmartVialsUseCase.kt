/*
 * Lists the smart vials that appear in a newly received diffuser but were not in the same bay of
 * the current diffuser data, sorted by bay index. Each qualifying bay becomes a
 * DetectedSmartVialData carrying the new diffuser's id, name and model. When the current data has
 * no bays at all, the list is empty.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import org.koin.core.annotation.Factory

@Factory
class DetectNewSmartVialsUseCase : UseCase<DetectNewSmartVialsUseCase.NewSmartVialsInput, DetectNewSmartVialsUseCase.NewSmartVialsOutput>() {

    class NewSmartVialsInput(
        val currentDiffuserEntity: HomeDiffuser,
        val newHomeDiffuserEntity: HomeDiffuser
    ) : UseCase.RequestValues

    class NewSmartVialsOutput(
        val detectedSmartVials: List<DetectedSmartVialData>
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: NewSmartVialsInput?): NewSmartVialsOutput {
        return withRequestValues(requestValues) { it.run {
            val vials = ArrayList<DetectedSmartVialData>()
            val currentBays = currentDiffuserEntity.bays
            if (!currentBays.isEmpty()) {
                for ((bayId, newBay) in newHomeDiffuserEntity.bays) {
                    // Only bays flagged as smart vials whose fragrance has a non-empty vial URL
                    // qualify; a null fragrance or URL makes the check false.
                    if (newBay.fragrance?.vialUrl?.let { it.isNotEmpty() && newBay.isSmartVial } == true) {
                        val currentBay = currentBays[bayId]
                        // A bay missing from the current data gives a null current bay, so it
                        // counts as new unless the new vial id is also null.
                        if (currentBay?.vialId != newBay.vialId) {
                            vials.add(
                                DetectedSmartVialData.from(
                                    newHomeDiffuserEntity.diffuserId,
                                    newHomeDiffuserEntity.diffuserName.name,
                                    bayId,
                                    newBay,
                                    newHomeDiffuserEntity.diffuserModel
                                )
                            )
                        }
                    }
                }
            }

            NewSmartVialsOutput(detectedSmartVials = vials.sortedWith(BayIndexComparator()))
        } }
    }

    /**
     * Orders detected vials by ascending bayType.bayIndex; sortedWith is stable, so vials with
     * equal indices keep their detection order.
     */
    class BayIndexComparator : Comparator<DetectedSmartVialData> {
        override fun compare(a: DetectedSmartVialData, b: DetectedSmartVialData): Int {
            return compareValues(a.bayType.bayIndex, b.bayType.bayIndex)
        }
    }
}
