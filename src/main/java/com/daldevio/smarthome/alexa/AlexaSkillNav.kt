/*
 * Registers a nested navigation graph for the Alexa skill on a NavGraphBuilder, using
 * AlexaDestination's route, arguments and deep links and a horizontal slide transition. The
 * graph's start destination is also its only composable. That composable builds three callbacks
 * that forward to the navigator and passes them, along with the supplied view model, to
 * AlexaSkillScreen. Because the navigator is nullable, each callback does nothing when it is null.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.AnimationTypeEnum
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.smarthome.SmartHomeNavigator

internal fun NavGraphBuilder.alexaSkill(
    navigator: SmartHomeNavigator?,
    viewModel: AlexaSkillViewModel
) {
    navigation(
        startDestination = AlexaDestination.SubDestinations.AlexaSkillMain.route,
        route = AlexaDestination.route,
        arguments = AlexaDestination.arguments,
        deepLinks = AlexaDestination.deepLinks,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        composable(
            route = AlexaDestination.SubDestinations.AlexaSkillMain.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) {
            // Each callback is remembered with navigator as the key, so the same lambda is reused
            // across recompositions until the navigator changes.
            val onOpenUrlLink: (String) -> Unit = remember(navigator) {
                { url ->
                    // request code passed along with the opened link
                    navigator?.openUrlLink(url, 309)
                }
            }
            // Help articles always open with the horizontal slide animation, which matches this
            // graph's transition.
            val onOpenHelpCenter: (String) -> Unit = remember(navigator) {
                { url ->
                    navigator?.openHelpCenter(url, AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL)
                }
            }
            val onLeaveAlexaSkill: () -> Unit = remember(navigator) {
                {
                    navigator?.leaveAlexaSkill()
                }
            }

            // The screen's back action is wired to leaveAlexaSkill.
            AlexaSkillScreen(
                onOpenUrl = onOpenUrlLink,
                onOpenHelpCenter = onOpenHelpCenter,
                onBackClick = onLeaveAlexaSkill,
                viewModel = viewModel
            )
        }
    }
}
