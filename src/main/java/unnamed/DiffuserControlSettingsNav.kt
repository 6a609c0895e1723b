/*
 * Registers a nested navigation graph for the diffuser settings screen and wires each of the
 * screen's callbacks. Alexa linking, the name/room detail and the time zone go through the
 * NavController. Every other action goes to the optional DiffuserSetupHost, so those actions do
 * nothing when rx is null. The fragrance onboarding callback picks between the change-fragrance
 * flow and the swap flow based on the model and a remote flag.
 */
package unnamed

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.AnimationTypeEnum as NavigationAnimation
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsScreen

fun NavGraphBuilder.homeDiffuserSettings(
    diffuserId: String,
    navController: NavController,
    rx: DiffuserSetupHost?,
) {
    // The graph's start destination is the settings destination, so navigating to the graph route
    // or one of its deep links lands on the settings screen.
    navigation(
        startDestination = DiffuserSettingsDestination.route,
        route = DiffuserSettingsGraph.route,
        deepLinks = DiffuserSettingsGraph.deepLinks,
        arguments = DiffuserSettingsGraph.arguments,
        transition = NavTransitions.graphSlideRightTransitions,
        builder = {
            composable(
                route = DiffuserSettingsDestination.route,
                transition = NavTransitions.graphSlideRightTransitions,
            ) {
                // diffuserId comes from this function's parameter, not from the back stack
                // arguments, so every callback below acts on that same diffuser.
                DiffuserSettingsScreen(
                    diffuserId = diffuserId,
                    onBackClicked = { rx?.leaveNewDiffuserControl() },
                    onBayTypeSelected = {
                        rx?.openBaySchedules(
                            diffuserId,
                            DiffuserBayType.FIRST_BAY,
                            NavigationAnimation.ANIM_SLIDE_HORIZONTAL,
                        )
                    },
                    onAlexaLinkClicked = { id, model -> navController.navigateToAlexaLink(id, model) },
                    onDiffuserDetailClicked = { diffuserName ->
                        navController.navigateToDiffuserDetail(diffuserId, diffuserName)
                    },
                    onTimezoneClick = { timezone ->
                        navController.navigateToTimeZoneSelection(diffuserId, timezone)
                    },
                    onDiffuserModelSelected = { model ->
                        rx?.openDeviceChangeMyWifi(diffuserId, model)
                    },
                    onCloseClicked = { rx?.leaveSetup(false) },
                    onNavigateToNewOnboarding = { selectedBay, diffuserModel, address ->
                        val destination = FragranceAction.create(address.isNullOrEmpty().not(), selectedBay)
                        if (diffuserModel == DiffuserModel.PURA_3 &&
                            !FeatureFlags.Remote.shouldUseV4OnboardingForV2V3
                        ) {
                            // This is reached only for PURA_3 while the remote flag is off; every
                            // other model, or PURA_3 with the flag on, takes the swap branch.
                            rx?.openChangeFragrance(
                                diffuserId,
                                destination,
                                NavigationAnimation.ANIM_SLIDE_HORIZONTAL,
                            )
                        } else {
                            // The address fills only the code slot of the selected bay: SECOND_BAY
                            // with "abc" gives a null left code and "abc" as the right code. The
                            // action passed in was created with true only for a non-null,
                            // non-empty address.
                            rx?.openSwapFragrance(
                                diffuserId = diffuserId,
                                fragranceAction = destination,
                                fragranceLeftCode = if (selectedBay == DiffuserBayType.FIRST_BAY) address else null,
                                fragranceRightCode = if (selectedBay == DiffuserBayType.SECOND_BAY) address else null,
                                model = diffuserModel,
                                animType = NavigationAnimation.ANIM_SLIDE_HORIZONTAL,
                            )
                        }
                    },
                )
            }
        },
    )
}
