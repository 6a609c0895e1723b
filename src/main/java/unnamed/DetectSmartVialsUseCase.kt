/*
 * Compares a diffuser's previous and updated bay contents and reports each bay whose new vial is a
 * smart vial with a non-empty vial URL and a vial id different from before. executeUseCase walks
 * the new diffuser's bays, looks up the same bay type in the old one, builds result entries from
 * the new diffuser's id, display name and current version, and returns them sorted by bay index.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.UseCase

class DetectSmartVialsUseCase :
    UseCase<DetectSmartVialsUseCase.Request, DetectSmartVialsUseCase.Response>() {

    class Request(
        val currentDiffuserEntity: HomeDiffuser,
        val newHomeDiffuserEntity: HomeDiffuser
    ) : UseCase.RequestValues

    class Response(val detectedSmartVials: List<DetectedSmartVialData>)
        : UseCase.ResponseValues

    override fun executeUseCase(requestValues: Request): Response = withRequestValues(requestValues) { v ->
        val results = mutableListOf<DetectedSmartVialData>()
        val oldDiffuser = v.currentDiffuserEntity
        val newDiffuser = v.newHomeDiffuserEntity

        // Step 1: If the current entity has no bays, do not compare
        if (oldDiffuser.bays.isEmpty()) {
            // With no previous bays the list stays empty and the response carries no vials, even
            // if the new diffuser has smart vials.
            results
        }
        else {
            // Step 2: For each bay, compare the current vial to the new vial, and see if they are different
            newDiffuser.bays.forEach byBaysLoop@ { (bayType, newVial) ->
                if (newVial.fragrance?.vialUrl.isNullOrEmpty() || !newVial.isSmartVial) {
                    // Acts like continue: bays with no fragrance, a null or empty vial URL, or a
                    // non-smart vial are skipped.
                    return@byBaysLoop
                }

                val oldVial = oldDiffuser.bays[bayType]
                // A bay type missing from the old diffuser gives a null oldVial, which counts as
                // changed; for example old vialId 7 against new 7 is skipped, old 7 against new 9
                // is reported.
                val vialWasChanged = oldVial?.vialId != newVial.vialId

                if (vialWasChanged) {
                    results.add(
                        DetectedSmartVialData.create(
                            newDiffuser.deviceId,
                            newDiffuser.configuration.getDisplayName(),
                            bayType, newVial,
                            newDiffuser.currentVersion
                        )
                    )
                }
            }

        }

        // sortedWith is stable, so entries with the same bay index keep the order in which the
        // bays were iterated.
        Response(results.sortedWith(BayIndexComparator()))
    }

    internal class BayIndexComparator : Comparator<DetectedSmartVialData> {
        override fun compare(first: DetectedSmartVialData, second: DetectedSmartVialData): Int {
            // Ascending by bayIndex, e.g. bays with indexes 2, 0, 1 come out as 0, 1, 2.
            return (first.bayType.bayIndex).compareTo(second.bayType.bayIndex)
        }

    }
}
