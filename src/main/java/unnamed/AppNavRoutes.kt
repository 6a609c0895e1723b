package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/**
 * The main graph's routes: Main is the nested graph MainFragmentCompose starts at, MainLauncher
 * its start destination showing the main screen.
 */
object AppNavRoutes {
    object Main : Destination<RouteArgs>() {
        override val route: String = "Main"
    }

    object MainLauncher : Destination<RouteArgs>() {
        override val route: String = "MainLauncher"
    }
}
