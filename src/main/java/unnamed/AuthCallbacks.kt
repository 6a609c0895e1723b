package unnamed

import com.daldevio.auth.navigation.AuthNavigator

/** The navigator of the auth flow's fragments (AuthMainFragment and its child screens, which report to the auth module's AuthNavigator). */
interface AuthCallbacks : ScreenNavigator, AuthNavigator
