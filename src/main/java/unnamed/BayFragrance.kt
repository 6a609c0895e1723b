package unnamed

/**
 * What a bay holds, as the set-fragrance flow reads it: the vial's code (empty when the bay is
 * empty), its id and the vial image, and whether the vial lying in it is one the diffuser read but
 * whose fragrance is unknown (to be scanned). ObserveBaysUseCase builds it under the name BayData.
 */
data class BayFragrance(
    val rawFragranceCode: String,
    val vialId: String,
    val vialUrl: String,
    val isLaidInDiffuser: Boolean = false
) {
    fun isInserted(): Boolean = rawFragranceCode.isNotBlank()

    fun isRemoved(): Boolean = rawFragranceCode.isBlank()
}
