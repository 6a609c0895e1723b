/*
 * Builds a real NavHostController over a graph with a blank "update" start screen and the
 * smart-vial education graph, then calls navigateToSetup for a Plus with device id d1. The test
 * checks that the controller lands on the cover-removal route, and that the nested graph's own
 * back-stack entry carries d1 as its deviceId.
 */
package com.daldevio.homeonboarding.homesetup.education.smartvial

import android.app.Application
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.navigateToSetup

/** After the diffuser update, the home set-up of a Plus goes on to the smart-vial graph's cover-removal step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmartVialEducationNavTest {

    @Test
    fun plusReachesCoverRemovalStepWithItsDevice() {
        val navController = NavHostController(RuntimeEnvironment.getApplication())
        // Composable destinations need a ComposeNavigator in the provider before the graph is set,
        // or setting the graph fails.
        navController.navigatorProvider.addNavigator(ComposeNavigator())
        // The start destination plays the update screen that navigateToSetup is called from.
        navController.graph = navController.createGraph(startDestination = "update") {
            composable("update") {}
            smartVialEducation(navController, COVER_REMOVAL_EDUCATION_ROUTE)
        }

        navigateToSetup(HomeSetupFlow.Onboarding(DiffuserModel.PURA_PLUS), "d1", navController)

        assertEquals(COVER_REMOVAL_EDUCATION_ROUTE, navController.currentDestination?.route)
        // getBackStackEntry throws if the route is not on the back stack, so this line also proves
        // the nested graph itself was entered.
        val graphEntry = navController.getBackStackEntry(SmartVialEducationDestination.route)
        assertEquals("d1", SmartVialEducationDestination.getArgs(graphEntry).deviceId)
    }
}
