/*
 * Pairs a snackbar message with its display duration as a comparable value.
 */
package unnamed

public data class SnackbarUiState(public val message: String, public val duration: SnackbarDuration) {
  override fun toString(): String {
    return "PuraSnackbarUiState(message=$message, duration=$duration)"
  }
}
