package unnamed

/** Adding products to a list: when the last one was added, or the error of a failed add. */
data class AddItemUiState(
    val addedAtMillis: Long? = null,
    val error: Throwable? = null,
)
