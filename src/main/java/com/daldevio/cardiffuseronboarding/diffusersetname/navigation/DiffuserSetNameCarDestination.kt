/*
 * Graph route for the set-name flow and its single car sub-route.
 */
package com.daldevio.cardiffuseronboarding.diffusersetname.navigation

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

object DiffuserSetNameCarDestination : Destination<EmptyArgs>() {
  private const val BASE_ROUTE = "DiffuserSetName"

  override val route = "DiffuserSetName"

  object SubDestinations {
    object DiffuserSetNameCar : Destination<EmptyArgs>() {
      /**
       * Resolves to "DiffuserSetName/DiffuserSetNameCar". The graph route repeats this literal
       * instead of using BASE_ROUTE, so keep both in step.
       */
      override val route = "$BASE_ROUTE/DiffuserSetNameCar"
    }
  }
}
