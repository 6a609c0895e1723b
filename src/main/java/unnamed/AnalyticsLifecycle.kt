package unnamed

/**
 * Told when the whole app comes to the foreground or goes to the background (AppForegroundTracker).
 */
interface AnalyticsLifecycle {
    fun onForeground()

    fun onBackground()
}
