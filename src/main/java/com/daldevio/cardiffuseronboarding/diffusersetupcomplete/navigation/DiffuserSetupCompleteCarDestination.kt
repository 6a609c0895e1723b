/*
 * Defines route strings for a nested car setup-complete navigation graph and its three screens,
 * each child route made by adding a screen segment to one shared base route.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.navigation

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

object DiffuserSetupCompleteCarDestination : Destination<EmptyArgs>() {

    override val route: String get() = BASE_ROUTE

    object SubDestinations {

        object DiffuserSafetyMessage : Destination<EmptyArgs>() {
            /**
             * Resolves to "DiffuserSetupComplete/DiffuserSafetyMessageCar".
             */
            override val route = "$BASE_ROUTE/DiffuserSafetyMessageCar"
        }

        object DiffuserManualControl : Destination<EmptyArgs>() {
            override val route = "$BASE_ROUTE/DiffuserManualControlCar"
        }

        object DiffuserSetupComplete : Destination<EmptyArgs>() {
            override val route = "$BASE_ROUTE/DiffuserSetupCompleteCar"
        }
    }

    private const val BASE_ROUTE = "DiffuserSetupComplete"
}
