package unnamed

internal fun fdb.webScreen(
    onNavigationCommand: (NavigationCommands) -> Unit
) {
    navigation(
        startDestination = WebScreenBaseRoutes.route,
        route = WebScreenRoutes.route,
        arguments = WebScreenRoutes.arguments,
        deepLinks = WebScreenRoutes.deepLinks,
        transitions = NavTransitions.emptyTransitions
    ) {
        composable(
            route = WebScreenBaseRoutes.route,
            transitions = NavTransitions.emptyTransitions
        ) {
            val args = WebScreenRoutes.parseArgs(it)
            // The same callback serves both the back and the discard indicator
            val onBack = { onNavigationCommand(NavigationCommands.Back) }

            // Only one of onClose and onAction is non-null, chosen by indicatorType; any
            // other indicator type leaves both null.
            WebScreen(
                title = args.title,
                urlToLoad = args.url,
                onClose = if (args.indicatorType == IndicatorType.INDICATOR_BACK) {
                    onBack
                } else null,
                userAgent = args.userAgent,
                screenName = args.screenName,
                onAction = if (args.indicatorType == IndicatorType.INDICATOR_DISCARD) {
                    onBack
                } else null
            )
        }
    }
}
