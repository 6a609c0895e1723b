/*
 * Registers a NavGraphNavigator under the "navigation" name whose createDestination returns
 * CustomDestination, a NavGraph that holds four nullable (Any?) -> Any? callbacks, all null until
 * assigned.
 */
package unnamed

import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.Navigator
import androidx.navigation.NavigatorProvider

@Navigator.Name("navigation")
class CustomNavigator(
    navigatorProvider: NavigatorProvider
) : NavGraphNavigator(
    navigatorProvider = navigatorProvider
) {

    override fun createDestination(): NavGraph =
        CustomDestination(this)

    class CustomDestination(navigator: Navigator<out NavGraph>) : NavGraph(navigator) {
        var onEnter: ((Any?) -> Any?)? = null
        var onExit: ((Any?) -> Any?)? = null
        var onPop: ((Any?) -> Any?)? = null
        var onPush: ((Any?) -> Any?)? = null
    }

}
