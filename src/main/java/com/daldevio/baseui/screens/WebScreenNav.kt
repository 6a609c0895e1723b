package com.daldevio.baseui.screens

import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.components.IndicatorType
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable

/**
 * Registers the web screen under WebScreenDestination: the page of the args' url under their title; the
 * indicator the args name (back arrow or close cross) leaves the screen.
 */
fun NavGraphBuilder.addWebScreen(onNavigationCommand: (NavigationCommand) -> Unit) {
    composable(route = WebScreenDestination.route, arguments = WebScreenDestination.arguments) { backStackEntry ->
        val args = WebScreenDestination.parseArgs(backStackEntry)
        val leave = { onNavigationCommand(SystemNavigationCommand.NavigateBack) }
        val isClose = args.indicatorType == IndicatorType.INDICATOR_DISCARD || args.indicatorType == IndicatorType.INDICATOR_DISCARD_INVERSE
        WebScreen(
            title = args.title,
            urlToLoad = args.url,
            onNavigationClick = leave.takeIf { args.indicatorType != IndicatorType.INDICATOR_NONE && !isClose },
            onCloseClick = leave.takeIf { isClose },
            userAgent = args.userAgent,
            analyticsScreenName = args.screenName,
        )
    }
}
