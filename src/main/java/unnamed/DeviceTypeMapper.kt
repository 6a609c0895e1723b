package unnamed

/**
 * Mapper function to convert DiffuserModel to deviceType string
 */
fun DiffuserModel.toDeviceTypeString(): String {
    // Only the two car models get their own string; every other model maps to "0".
    return when (this) {
        DiffuserModel.PURA_CAR -> "v1"
        DiffuserModel.PURA_CAR_PRO -> "v2"
        else -> "0"
    }
}

/**
 * Mapper function to convert deviceType string to DiffuserModel
 */
fun String.toDiffuserModel(): DiffuserModel {
    // Any other string, including an empty one, gives PURA_CAR, so the two mappers are not
    // inverses.
    return when (this) {
        "27", "v2" -> DiffuserModel.PURA_CAR_PRO
        else -> DiffuserModel.PURA_CAR // Default for Car diffuser
    }
}
