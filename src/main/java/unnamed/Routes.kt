package unnamed

/** Routes of the main navigation graph. */
object Routes {
    /** The main (tabbed home) screen. */
    data object Home {
        const val route = "home"
    }
}
