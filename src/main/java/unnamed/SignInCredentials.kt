package unnamed

/** The email and password a user signs in with. */
data class SignInCredentials(
    val email: String,
    val password: String,
)
