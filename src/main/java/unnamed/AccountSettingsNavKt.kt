package unnamed

fun fdb.addAccountSettings(onNavigationCommand: (command: NavigationCommand) -> Unit) {
    // Nested graph: its own route carries the arguments and deep links, and it opens on the
    // account settings screen route.
    navigation(
        startDestination = AccountSettingsScreenDestination.route,
        route = AccountSettingsDestination.route,
        arguments = AccountSettingsDestination.arguments,
        deepLinks = AccountSettingsDestination.deepLinks,
        enterTransition = Instance.getEmptyTransitions(),
    ) {
        accountSettingsDestination(onNavigationCommand, this)
    }
}

fun accountSettingsDestination(
    onNavigationCommand: (NavigationCommand) -> Unit,
    navGraph: fdb,
) {
    navGraph.composable(AccountSettingsScreenDestination.route, enterTransition = Instance.getEmptyTransitions()) { backStackEntry ->
        val args = AccountSettingsDestination.parseArgs(backStackEntry)
        // The email parsed from this back stack entry's arguments is passed to the view model as
        // its construction parameter.
        val viewModel = koinViewModel<AccountSettingsViewModel>(
            parameters = {
                acc.b(args.email)
            },
        )
        // The first action sends the away mode command; the second opens account settings on the
        // web.
        AccountSettingsScreen(onFirstAction = { onNavigationCommand(AwayModeCommands.NavigationCommands) }, { onNavigationCommand(NavigationEvent.ToAccountSettingsWeb) }, viewModel)
    }
}
