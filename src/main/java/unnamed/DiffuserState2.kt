package unnamed

sealed class DiffuserState2 {
    data object Idle : DiffuserState2()
    /**
     * The flag tells a manually triggered scan apart from any other scan.
     */
    data class SearchingForDiffusers(val isManuallyTriggeredScan: Boolean) : DiffuserState2()
    data object NoDiffusersFound : DiffuserState2()
    data class DiffuserDetected(
        val diffuserModel: DiffuserModel,
        val diffuserBleMac: String
    ) : DiffuserState2()

    data class Error(val exception: Exception) : DiffuserState2()
}
