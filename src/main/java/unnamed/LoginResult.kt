/*
 * Login outcome: success, or confirmation needed carrying email and password.
 */
package unnamed

sealed interface LoginResult {
    data object LoginSuccessful : LoginResult
    data class ConfirmationNeeded(val email: String, val password: String) : LoginResult
}
