/*
 * Registers a nested navigation graph for the fragrance control destination. It has a single main
 * screen, and every user action on that screen becomes a NavigationCommand handed to the caller's
 * onNavigationCommand callback. The screen parses its route arguments from the back stack entry
 * and gets two Koin view models built from those arguments. A remote feature flag then picks the
 * immersive HomeDiffuserControlScreen or the standard FragranceControlScreen. The private helpers
 * at the top build each command from the parsed args plus values the screen passes in. The
 * "FromScreen" and "FromHome" variants only forward to the base helpers, so for the actions both
 * screens share, both variants emit the same commands.
 */
package com.daldevio.devicecontrol.navigation

import androidx.compose.runtime.CompositionLocalProvider
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlScreen
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.immersive.HomeDiffuserControlScreen
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.DiffuserParams
import unnamed.LocalDiffuserParams
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import androidx.navigation.NavGraphBuilder

//region Navigation Command Helpers
private fun navigateBack(
    onNavigationCommand: (NavigationCommand) -> Unit
) = onNavigationCommand(SystemNavigationCommand.NavigateBack)

/**
 * The diffuser id comes from the route args, while the bay comes from the screen's callback. The
 * boolean received as openTimerSheet is sent on unchanged as
 * isAutoAlternateFragrancesDiffusionModeEnabled.
 */
private fun navigateToSchedules(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBayType: DiffuserBayType,
    openTimerSheet: Boolean
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToSchedules(
        diffuserId = args.diffuserId,
        selectedBayType = selectedBayType,
        isAutoAlternateFragrancesDiffusionModeEnabled = openTimerSheet
    )
)

/**
 * diffuserModel here is the value the screen callback supplies, not args.model. fragranceName may
 * be null and is passed through unchanged as fragranceCode.
 */
private fun navigateToSwapFragrance(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBay: DiffuserBayType,
    diffuserModel: DiffuserModel,
    fragranceName: String?
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToSwapFragrance(
        diffuserId = args.diffuserId,
        diffuserModel = diffuserModel,
        selectedBayType = selectedBay,
        fragranceCode = fragranceName
    )
)

/**
 * Only the route's diffuser id and the bay chosen on screen are needed to build this command.
 */
private fun navigateToSetUnknownFragrance(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBay: DiffuserBayType
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToSetUnknownFragrance(
        diffuserId = args.diffuserId,
        bayType = selectedBay
    )
)

/**
 * Both fields come from the route args, so this command carries nothing chosen on screen.
 */
private fun navigateToDiffuserSettings(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToDiffuserSettings(
        diffuserId = args.diffuserId,
        diffuserModel = args.model
    )
)

/**
 * Carries the same two route fields as the settings command. It is only reached from the standard
 * screen's onDiffuserSetupIncomplete callback; the immersive screen takes no such callback.
 */
private fun navigateToFinishDiffuserSetup(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToFinishDiffuserSetup(
        diffuserId = args.diffuserId,
        diffuserModel = args.model
    )
)

/**
 * Gives the immersive screen the same SystemNavigationCommand.NavigateBack that the standard
 * screen sends.
 */
private fun navigateBackFromHome(
    onNavigationCommand: (NavigationCommand) -> Unit
) = navigateBack(onNavigationCommand)

/**
 * Id and model come from the screen callback rather than from the route args, so whatever values
 * the screen reports are what ToAwayMode receives.
 */
private fun navigateToAwayModeFromHome(
    onNavigationCommand: (NavigationCommand) -> Unit,
    diffuserId: String,
    diffuserModel: DiffuserModel
) = onNavigationCommand(
    FragranceControlNavigationCommand.ToAwayMode(
        diffuserId = diffuserId,
        diffuserModel = diffuserModel
    )
)

/**
 * The standard screen reuses the immersive helper, so both variants build an identical ToAwayMode
 * command.
 */
private fun navigateToAwayMode(
    onNavigationCommand: (NavigationCommand) -> Unit,
    diffuserId: String,
    diffuserModel: DiffuserModel
) = navigateToAwayModeFromHome(onNavigationCommand, diffuserId, diffuserModel)

/**
 * Like the other FromScreen helpers below, this only forwards to its base helper with named
 * arguments. Changing a base helper therefore changes what both screen variants send.
 */
private fun navigateToSchedulesFromScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBayType: DiffuserBayType,
    openTimerSheet: Boolean
) = navigateToSchedules(
    onNavigationCommand = onNavigationCommand,
    args = args,
    selectedBayType = selectedBayType,
    openTimerSheet = openTimerSheet
)

/**
 * Forwards every argument unchanged, including a null fragranceName.
 */
private fun navigateToSwapFragranceFromScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBay: DiffuserBayType,
    diffuserModel: DiffuserModel,
    fragranceName: String?
) = navigateToSwapFragrance(
    onNavigationCommand = onNavigationCommand,
    args = args,
    selectedBay = selectedBay,
    diffuserModel = diffuserModel,
    fragranceName = fragranceName
)

/**
 * Pure pass-through to navigateToSetUnknownFragrance.
 */
private fun navigateToSetUnknownFragranceFromScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs,
    selectedBay: DiffuserBayType
) = navigateToSetUnknownFragrance(
    onNavigationCommand = onNavigationCommand,
    args = args,
    selectedBay = selectedBay
)

/**
 * Pure pass-through to navigateToDiffuserSettings.
 */
private fun navigateToDiffuserSettingsFromScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    args: FragranceControlDestination.FragranceControlDestinationArgs
) = navigateToDiffuserSettings(
    onNavigationCommand = onNavigationCommand,
    args = args
)
//endregion

//region Fragrance Control Navigation
fun NavGraphBuilder.fragranceControl(
    onNavigationCommand: (NavigationCommand) -> Unit
) {
    // The graph's route, arguments and deep links all come from FragranceControlDestination. The
    // start destination is the main sub-route, so entering by route or by deep link lands on the
    // main screen. Transitions are set to none both here and on the inner composable.
    navigation(
        startDestination = FragranceControlDestination.SubDestinations.FragranceControlDestinationMain.route,
        route = FragranceControlDestination.route,
        arguments = FragranceControlDestination.arguments,
        deepLinks = FragranceControlDestination.deepLinks,
        transition = NavGraphTransitionDefaults.none
    ) {
        // Args are parsed from this back stack entry, so each entry on the stack gets its own
        // diffuser id, model, bay and timer flag.
        composable(
            route = FragranceControlDestination.SubDestinations.FragranceControlDestinationMain.route,
            transition = NavGraphTransitionDefaults.none
        ) { backStackEntry ->
            val args = FragranceControlDestination.parseArgs(backStackEntry)

            // The parameters lambda is only used when Koin creates the instance. Once the view
            // model exists for this entry, later recompositions get the same instance, and changed
            // args would not reach it.
            val fragranceControlViewModel = koinViewModel<FragranceControlViewModel> {
                // The order diffuserId, model, selectedBay must match the order in which the view
                // model's Koin definition reads its parameters.
                parametersOf(args.diffuserId, args.model, args.selectedBay)
            }
            // Receives only the diffuser id, and the same instance is passed to whichever screen
            // variant is shown.
            val dynamicExperimentViewModel = koinViewModel<DynamicExperimentViewModel> {
                // Built with the same creation-time-only parameter rule as the fragrance view
                // model above.
                parametersOf(args.diffuserId)
            }

            // Open the timer sheet right away when the destination asks for it
            val initialSheet = if (args.openTimerSheet) FragranceControlSheetType.Timer else null
            // Follows the same openTimerSheet flag as initialSheet, so the opened sheet and the
            // analytics flow always agree: a destination opened for the timer reports the schedules
            // flow, any other keeps the view model's default (diffuser list).
            if (args.openTimerSheet) {
                // Runs during composition, before either screen is composed, and runs again on
                // every recomposition while openTimerSheet is true. When the flag is false,
                // nothing is written here.
                fragranceControlViewModel.initialSourceAnalyticsAppFlow = AnalyticsAppFlow.SCHEDULE_SETUP
            }

            // The diffuser params reach whichever screen variant the feature flag picks below.
            CompositionLocalProvider(
                LocalDiffuserParams provides DiffuserParams(args.model, args.diffuserId)
            ) {
                // Check feature flag to determine which screen to show
                if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
                    // Immersive diffuser control screen
                    HomeDiffuserControlScreen(
                        diffuserId = args.diffuserId,
                        diffuserModel = args.model,
                        onBackClick = { navigateBackFromHome(onNavigationCommand) },
                        onOpenAwayModeSettings = { diffuserId, diffuserModel ->
                            navigateToAwayModeFromHome(onNavigationCommand, diffuserId, diffuserModel)
                        },
                        onOpenSchedules = { bayType, openTimerSheet ->
                            navigateToSchedules(onNavigationCommand, args, bayType, openTimerSheet)
                        },
                        onOpenSwapFragrance = { bayType, diffuserModel, fragranceName ->
                            navigateToSwapFragrance(
                                onNavigationCommand,
                                args,
                                bayType,
                                diffuserModel,
                                fragranceName
                            )
                        },
                        openUnknownFragrance = { bayType ->
                            navigateToSetUnknownFragrance(onNavigationCommand, args, bayType)
                        },
                        openDiffuserSettings = {
                            navigateToDiffuserSettings(onNavigationCommand, args)
                        },
                        sheetType = initialSheet,
                        viewModel = fragranceControlViewModel,
                        dynamicExperimentViewModel = dynamicExperimentViewModel,
                    )
                } else {
                    // Standard fragrance control screen
                    FragranceControlScreen(
                        onBackClick = { navigateBack(onNavigationCommand) },
                        onOpenSchedules = { bayType, openTimerSheet ->
                            navigateToSchedulesFromScreen(onNavigationCommand, args, bayType, openTimerSheet)
                        },
                        onOpenSwapFragrance = { bayType, diffuserModel, fragranceName ->
                            navigateToSwapFragranceFromScreen(
                                onNavigationCommand,
                                args,
                                bayType,
                                diffuserModel,
                                fragranceName
                            )
                        },
                        openUnknownFragrance = { bayType ->
                            navigateToSetUnknownFragranceFromScreen(
                                onNavigationCommand,
                                args,
                                bayType
                            )
                        },
                        openDiffuserSettings = {
                            navigateToDiffuserSettingsFromScreen(onNavigationCommand, args)
                        },
                        onDiffuserSetupIncomplete = {
                            navigateToFinishDiffuserSetup(onNavigationCommand, args)
                        },
                        onOpenAwayModeSettings = { diffuserId, diffuserModel ->
                            navigateToAwayMode(onNavigationCommand, diffuserId, diffuserModel)
                        },
                        type = initialSheet,
                        viewModel = fragranceControlViewModel,
                        dynamicExperimentViewModel = dynamicExperimentViewModel
                    )
                }
            }
        }
    }
}
//endregion
