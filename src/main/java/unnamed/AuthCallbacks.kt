package unnamed

/** The navigator of the auth flow's fragments (AuthMainFragment and its child screens). */
interface AuthCallbacks : ScreenNavigator
