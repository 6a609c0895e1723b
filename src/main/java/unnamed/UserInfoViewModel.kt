package unnamed

/** The signed-in user's name and email as AuthStateViewModel holds them; isLoading while the name is fetched. */
data class UserInfoViewModel(
    val name: String = "",
    val email: String = "",
    val isLoading: Boolean = false,
)
