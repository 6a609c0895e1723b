package unnamed

/** State of a one-step edit sheet (payment info email, ship now, frequency, address): sending, done, or the failure. */
data class EditPaymentInfoUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: Throwable? = null,
)
