/*
 * Defines the tutorial graph route "Tutorial" and its single screen route, built by prefixing it
 * as "Tutorial/Main".
 */
package com.daldevio.intro.navigation

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

object TutorialDestination : Destination<EmptyArgs>() {

    private const val BASE_ROUTE = "Tutorial"
    override val route: String = BASE_ROUTE

    object SubDestinations {
        object Main : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/Main"
        }
    }
}
