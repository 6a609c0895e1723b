package unnamed

// The navigator a fragment reports to (baseui Navigator).
typealias FragmentHost = com.daldevio.baseui.navigation.Navigator
