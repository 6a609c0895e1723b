package unnamed

// The navigator a fragment reports to (baseui Navigator).
typealias ScreenNavigator = com.daldevio.baseui.navigation.Navigator
