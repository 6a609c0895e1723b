package unnamed

/**
 * Navigation requests of the analytics screens.
 */
interface AnalyticsNavigator : ScreenNavigator
