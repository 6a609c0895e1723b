/*
 * Route names for the car fragrance setup graph and its one info screen, both typed with EmptyArgs
 * so they carry no arguments.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.navigation

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

object DiffuserFragranceSetupCarDestination : Destination<EmptyArgs>() {

    private const val BASE_ROUTE = "DiffuserFragranceSetup"

    override val route: String = BASE_ROUTE

    object SubDestinations {
        object DiffuserFragranceInfo : Destination<EmptyArgs>() {
            /**
             * Builds "DiffuserFragranceSetup/DiffuserFragranceInfoCar" from the shared base
             * constant, so the child route sits under the graph's route.
             */
            override val route: String = "$BASE_ROUTE/DiffuserFragranceInfoCar"
        }
    }
}
