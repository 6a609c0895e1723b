package unnamed

/**
 * What the Play-services-unavailable screen reports to: nothing beyond the navigator itself.
 */
interface PlayServicesUnavailableState : ScreenNavigator
