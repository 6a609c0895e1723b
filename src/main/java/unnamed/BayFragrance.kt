package unnamed

/**
 * What a bay holds, as the set-fragrance flow reads it: the vial's code (empty when the bay is
 * empty), its id and the vial image. ObserveBaysUseCase builds it under the name BayData.
 */
data class BayFragrance(
    val rawFragranceCode: String,
    val vialId: String,
    val vialUrl: String
) {
    fun isInserted(): Boolean = rawFragranceCode.isNotBlank()

    fun isRemoved(): Boolean = rawFragranceCode.isBlank()
}
