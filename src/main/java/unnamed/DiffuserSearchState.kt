package unnamed

sealed class DiffuserSearchState {
    data object Idle : DiffuserSearchState()
    /**
     * The flag tells a manually triggered scan apart from any other scan.
     */
    data class SearchingForDiffusers(val isManuallyTriggeredScan: Boolean) : DiffuserSearchState()
    data object NoDiffusersFound : DiffuserSearchState()
    data class DiffuserDetected(
        val diffuserModel: DiffuserModel,
        val diffuserBleMac: String
    ) : DiffuserSearchState()

    data class Error(val exception: Exception) : DiffuserSearchState()
}
