package unnamed

import com.daldevio.base.entities.DiffuserBayType

/**
 * While inserting, the selected bay shows no vial. Once inserted, it shows the inserted vial's
 * image. Other bays and states keep the given image.
 */
fun getVialFragranceName(
    bayType: DiffuserBayType,
    setFragranceV4ScreenUIState: FragranceState,
    selectedBayType: DiffuserBayType,
    label: String?
): String? {
    return when (setFragranceV4ScreenUIState) {
        is FragranceState.Insert -> {
            if (selectedBayType == bayType) null else label
        }

        is FragranceState.Remove -> label

        is FragranceState.Inserted -> {
            if (selectedBayType == bayType) setFragranceV4ScreenUIState.vialUrl else label
        }

        else -> label
    }
}

fun getWickCapPlaceholderDiff(
    bayType: DiffuserBayType,
    setFragranceV4ScreenUIState: FragranceState,
    selectedBayType: DiffuserBayType
): Float {
    // The selected bay, while inserting or inserted, starts 86 down (the vial still to come) and
    // ends at 2. Otherwise it starts at 2 and ends 86 down (the vial taken out).
    return if ((setFragranceV4ScreenUIState is FragranceState.Insert ||
                setFragranceV4ScreenUIState is FragranceState.Inserted) && selectedBayType == bayType
    ) {
        86f
    } else {
        2f
    }
}

fun getDiffY(
    bayType: DiffuserBayType,
    setFragranceV4ScreenUIState: FragranceState,
    selectedBayType: DiffuserBayType
): Float {
    return if ((setFragranceV4ScreenUIState is FragranceState.Insert ||
                setFragranceV4ScreenUIState is FragranceState.Inserted) && selectedBayType == bayType
    ) {
        2f
    } else {
        86f
    }
}
