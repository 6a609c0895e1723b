/*
 * Keeps every receiver entry first, in order, then appends each entry of other whose TraitResponse
 * type is not yet present.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.trait.TraitResponse

/** other のうち、同じ type の trait がまだ含まれていないものだけを追加する */
public fun List<Pair<TraitEntity, TraitResponse>>.mergeTraits(
    other: List<Pair<TraitEntity, TraitResponse>>
): List<Pair<TraitEntity, TraitResponse>> {
    val result = arrayListOf<Pair<TraitEntity, TraitResponse>>()

    result.addAll(this)

    // The check runs against the growing result, so duplicates within other are also dropped. With
    // an empty receiver and other types [A, A], only the first A is kept.
    for (customTraitEntity in other) {
        val type = customTraitEntity.second.type
        if (result.isNotEmpty()) {
            val searchTrait = result.firstOrNull {
                it.second.type == type
            }
            if (searchTrait == null) {
                result.add(customTraitEntity)
            }
        } else {
            result.add(customTraitEntity)
        }
    }

    return result
}
