/*
 * A fragment that shows a Compose navigation host and routes every navigation command that its
 * screens post. Feature graphs receive navigationViewModel::postCommand; posted commands come back
 * through the commands flow, are handed to the nav controller wrapper, and reach
 * handleNavigationCommand through the wrapper's callback, which then records the current route.
 * Each handler either navigates inside the Compose graph or calls a method on getHost2(), and a
 * null host drops the command. App rating works alongside this: rating events queue
 * PendingView.APP_RATING on MainViewModel, and the main graph later resolves it through
 * resolvePendingView, which shows the dialog.
 */
package com.daldevio.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.android.R
import com.daldevio.android.apprating.AppRatingDialog
import com.daldevio.android.apprating.FeedbackConfirmationDialogFragment
import com.daldevio.android.apprating.RateOnPlayStoreDialog
import com.daldevio.android.apprating.AppRatingViewModel
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.core.PendingView
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.main.navigation.NavigationViewModel
import com.daldevio.awaymode.navigation.AwayModeDestination
import com.daldevio.awaymode.navigation.awayMode
import com.daldevio.baseui.screens.WebScreenDestination
import com.daldevio.baseui.screens.addWebScreen
import com.daldevio.devicecontrol.navigation.FragranceControlNavigationCommand
import com.daldevio.devicecontrol.navigation.FragranceControlDestination
import com.daldevio.base.analytics.ContactUsScreenEvent
import com.daldevio.base.analytics.HelpCenterScreenEvent
import com.daldevio.base.analytics.TermsOfServiceScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.designsystem.components.IndicatorType
import com.daldevio.designsystem.utility.NavHost
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.rememberNavControllerWrapper
import com.daldevio.intro.navigation.TutorialDestination
import com.daldevio.intro.navigation.tutorial
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AccountSettingsRoutes
import unnamed.AppNavRoutes
import unnamed.AnimationType
import unnamed.AppTheme
import unnamed.DeveloperOptionsDestination
import unnamed.DiffuserNavAction
import unnamed.DiffuserNavigation
import unnamed.DiffuserRoute
import unnamed.MainDestination
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import com.daldevio.subscriptions.lists.productlistdetail.navigation.productListDetail
import com.daldevio.devicesetup.roomprofile.roomProfile
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import unnamed.MainHost
import unnamed.NavigationEvent
import unnamed.PermissionRequester
import unnamed.PermissionsDestination
import unnamed.ReferFriendDestination
import unnamed.addAccountSettings
import com.daldevio.devicecontrol.navigation.fragranceControl
import unnamed.addPermissionsScreen
import unnamed.addReferFriend
import unnamed.developerOptions
import unnamed.main

/**
 * Hosts the main Compose navigation graph and shows the app rating, feedback
 * and Play Store rating dialogs.
 */
class MainFragmentCompose :
    BaseParentFragment<MainViewModel, MainHost>(),
    PermissionRequester.PermissionResultCallback {

    companion object {
        /**
         * Builds the fragment with its arguments stored as one object under a single string key,
         * so any code reading them must use the same key. bundleOf throws IllegalArgumentException
         * if the value's type cannot go into a Bundle.
         */
        fun newInstance(
            arguments: MainFragmentArgs = MainFragmentArgs()
        ): MainFragmentCompose = MainFragmentCompose().apply {
            this.arguments = bundleOf("com.daldevio.android.key.bundle_args" to arguments)
        }
    }

    // Core ViewModels - scoped to activity for shared state
    val coreViewModel: AuthStateViewModel by activityViewModel()
    /**
     * Activity-scoped, so the command stream and the recorded current route outlive this
     * fragment's view and are shared with anything else in the activity that reads this view
     * model.
     */
    private val navigationViewModel: NavigationViewModel by activityViewModel()
    /**
     * Despite its name this is the AppRatingViewModel; its LiveData events drive the rating, Play
     * Store and feedback dialogs, and it holds the appRatingDialogShown flag.
     */
    private val mainViewModel: AppRatingViewModel by activityViewModel()

    // Main ViewModel
    override val viewModel: MainViewModel by viewModel()

    /**
     * Returns the fragment-scoped MainViewModel, which is passed to the main graph and also holds
     * the pending-view queue and the tutorial-shown flag.
     */
    fun provideViewModel(): MainViewModel = viewModel

    override fun onPermissionsResult(
        requestCode: Int,
        results: Map<String, Boolean>,
        allPermissionsHandled: Boolean
    ) {
    }

    override fun onRationaleRequired(requestCode: Int, results: List<String>) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A new ComposeView is created each time the view is created, so the navigation state
        // lives only inside that composition.
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    NavHostContent()
                }
            }
        }
    }

    @Composable
    private fun NavHostContent() {
        // The route is recorded after the handler runs, so it reflects the back stack after the
        // command is applied. Commands sent to the host leave the route unchanged. A null
        // destination records null.
        val navController = rememberNavControllerWrapper(
            onNavigationCommand = { command, navC ->
                handleNavigationCommand(command, navC)
                navigationViewModel.setCurrentRoute(navC.currentDestination?.route)
            }
        )
        // Holds the latest posted command, or null when there is none; collection pauses while the
        // view lifecycle is below STARTED.
        val state by navigationViewModel.commands.collectAsStateWithLifecycle()

        // Hand each pending navigation command over to the wrapper
        LaunchedEffect(state, navController) {
            // The effect restarts only when one of its keys changes, so a command equal to the one
            // already held does not run a second time. A null state hands nothing to the wrapper.
            state?.let { navController.setNavigationCommand(it) }
        }

        // The graph starts at the main graph (AppNavRoutes.Main). BackToStart returns to this route.
        NavHost(
            navControllerWrapper = navController,
            startDestination = AppNavRoutes.Main.route,
            builder = { buildNavGraph(navController.controller) }
        )
    }

    /**
     * Registers the main graph and the screens reachable from it.
     */
    private fun NavGraphBuilder.buildNavGraph(navController: NavController) {
        // The main graph gets the pending-view resolver, the command poster, both view models and
        // this fragment; it is the only route by which a queued APP_RATING reaches
        // showAppRatingDialog.
        main(
            ::resolvePendingView,
            navigationViewModel::postCommand,
            provideViewModel(),
            coreViewModel,
            this@MainFragmentCompose
        )

        // These graphs get only postCommand, so every navigation request they make goes back
        // through the commands flow and handleNavigationCommand instead of using the controller
        // directly.
        addAccountSettings(navigationViewModel::postCommand)
        fragranceControl(navigationViewModel::postCommand)
        tutorial(navigationViewModel::postCommand)
        addReferFriend(navigationViewModel::postCommand)
        awayMode(navigationViewModel::postCommand)
        addWebScreen(navigationViewModel::postCommand)
        developerOptions(navigationViewModel::postCommand)
        addPermissionsScreen(navigationViewModel::postCommand)
        // roomProfile is given the NavController itself, so its navigation does not pass through
        // the command flow and does not update the recorded route.
        roomProfile(navController)
        // The lists tab's product lists; the fragment keeps the main screen's subscriptions coordinator.
        productListDetail(navigationViewModel::postCommand, this@MainFragmentCompose)
    }


    /**
     * Only APP_RATING has an effect; null and every other pending view are ignored.
     */
    fun resolvePendingView(pendingView: PendingView?) {
        when (pendingView) {
            PendingView.APP_RATING -> showAppRatingDialog()
            else -> {}
        }
    }

    //region Command Handlers

    /**
     * Routes a navigation command to the handler for its type.
     */
    fun handleNavigationCommand(command: NavigationCommand, navController: NavController) {
        // The first matching branch wins. DiffuserRoute.Details derives its DiffuserModel from the
        // device type's model code turned into a string plus the hw value, and hands hw and fw on
        // unchanged; like every getHost2() call, nothing happens when the host is null. Types not
        // listed fall into the empty else branch.
        when (command) {
            is SystemNavigationCommand -> handleCoreCommand(command, navController)
            is DiffuserNavAction -> handleDiffuserActionCommand(command, navController)
            is DiffuserNavigation -> handleDiffuserNavigationCommand(command, navController)
            is NavigationEvent -> handleNavigationEventCommand(command, navController)
            is FragranceControlNavigationCommand -> handleDiffuserNavigation2Command(command, navController)
            // Home set-up of a diffuser the main screen's auto pairing found.
            is DiffuserRoute.Details -> getHost2()?.showAutoOnboarding(
                HomeSetupFlow.AutoOnboarding(
                    DiffuserModel.fromModelCodeAndHwVersion(command.deviceType.modelCode.toString(), command.hw),
                    command.deviceBleMacAddress,
                    command.deviceId,
                    command.fw,
                    command.hw,
                )
            )
            is DiffuserRoute.RoomProfile -> navController.navigate(command.route)
            is MainDestination.ProductListDetail -> navController.navigate(ProductListDetailDestination.getDestination(command.args))
            else -> {
                // Other commands are not handled here
            }
        }
    }

    /**
     * Handles core navigation commands (back to the start destination and back).
     */
    fun handleCoreCommand(command: SystemNavigationCommand, navController: NavController) {
        // The when covers ClearStack and NavigateBack only, which are the two subtypes handled
        // here.
        when (command) {
            is SystemNavigationCommand.ClearStack -> {
                val graph = navController.graph
                // When the graph has no start route, ClearStack does nothing.
                graph.startDestinationRoute?.let { startRoute ->
                    navController.navigate(startRoute) {
                        // Popping up to the graph id inclusively clears the whole back stack.
                        // The popped entries' state is not kept, and the start destination is
                        // built fresh instead of restoring any saved state.
                        popUpTo(graph.id) {
                            inclusive = true
                            saveState = false
                        }
                        // The start destination is not added again if it is already on top.
                        launchSingleTop = true
                        restoreState = false
                    }
                }
            }
            SystemNavigationCommand.NavigateBack -> navController.popBackStack()
        }
    }

    /**
     * Handles diffuser action commands (SetupDiffuser, IntroTutorial, SetUnknownFragrance).
     * The intro tutorial is only opened once.
     */
    fun handleDiffuserActionCommand(command: DiffuserNavAction, navController: NavController) {
        // ToSetupDiffuser and ToSetUnknownFragrance go to the host; only the tutorial uses the
        // Compose graph.
        when (command) {
            is DiffuserNavAction.ToSetupDiffuser -> getHost2()?.showSetupDiffuser(command.diffuserModel)
            is DiffuserNavAction.ToIntroTutorial -> {
                // The flag is set before navigating, so only the first ToIntroTutorial opens the
                // tutorial. For example, the first command finds false, sets the flag and
                // navigates, and a second command finds true and does nothing.
                // NavigationEvent.ToOverviewTutorial has no such check.
                if (!provideViewModel().isTutorialAlreadyShown()) {
                    provideViewModel().setTutorialAlreadyShown()
                    navController.navigate(TutorialDestination.getDestination())
                }
            }
            is DiffuserNavAction.ToSetUnknownFragrance -> getHost2()?.showSetUnknownFragrance(command.bayType, command.diffuserId)
        }
    }

    /**
     * Handles diffuser navigation commands (FragranceControl, AwayMode, CarDiffuserControl, SwapScent, ...).
     */
    fun handleDiffuserNavigationCommand(command: DiffuserNavigation, navController: NavController) {
        // Only FragranceControl and AwayMode navigate inside the Compose graph; the other five
        // cases go to the host. NavigateToSchedulesCreation always passes true as its second
        // argument.
        when (command) {
            is DiffuserNavigation.NavigateToFragranceControl -> {
                navController.navigate(
                    FragranceControlDestination.getDestination(
                        FragranceControlDestination.FragranceControlDestinationArgs(
                            diffuserId = command.diffuserId,
                            selectedBay = command.bayType,
                            model = command.diffuserModel
                        )
                    )
                )
            }
            is DiffuserNavigation.NavigateToAwayMode -> {
                navController.navigate(
                    AwayModeDestination.getDestination(
                        AwayModeDestination.AwayModeDestinationArgs(
                            diffuserId = command.diffuserId,
                            diffuserModel = command.diffuserModel
                        )
                    )
                )
            }
            is DiffuserNavigation.NavigateToCarDiffuserControl -> {
                // The car diffuser screen is opened by the host with the command's version and
                // onInitialConnection value passed on unchanged.
                getHost2()?.showCarDiffuserControl(
                    diffuserId = command.diffuserId,
                    version = command.diffuserVersion,
                    onInitialConnection = command.onInitialConnection
                )
            }
            is DiffuserNavigation.NavigateToSwapScent -> getHost2()?.showSwapScent(
                diffuserId = command.diffuserId,
                bayType = command.bayType
            )
            is DiffuserNavigation.NavigateToSetupVideoTutorial -> getHost2()?.showVideoTutorial(
                videoUrl = command.videoUrl
            )
            is DiffuserNavigation.NavigateToSchedulesCreation -> getHost2()?.showSchedulesCreation(
                command.diffuserId,
                true
            )
            is DiffuserNavigation.NavigateToFinishSetup -> getHost2()?.showFinishSetup(
                diffuserId = command.diffuserId,
                diffuserModel = command.diffuserModel
            )
        }
    }

    /**
     * Handles the second set of diffuser navigation commands (SwapFragrance, Schedules, etc.).
     */
    fun handleDiffuserNavigation2Command(command: FragranceControlNavigationCommand, navController: NavController) {
        // Only ToAwayMode stays in the Compose graph, building the same AwayModeDestinationArgs as
        // DiffuserNavigation.NavigateToAwayMode. ToSwapFragrance always asks the host for a
        // horizontal slide animation, and ToFinishDiffuserSetup calls the same host method as
        // DiffuserNavigation.NavigateToFinishSetup.
        when (command) {
            is FragranceControlNavigationCommand.ToDiffuserSettings -> getHost2()?.showDiffuserSettings(
                diffuserId = command.diffuserId
            )
            is FragranceControlNavigationCommand.ToFinishDiffuserSetup -> getHost2()?.showFinishSetup(
                diffuserId = command.diffuserId,
                diffuserModel = command.diffuserModel
            )
            is FragranceControlNavigationCommand.ToSchedules -> getHost2()?.showSchedules(
                diffuserId = command.diffuserId,
                selectedBayType = command.selectedBayType
            )

            is FragranceControlNavigationCommand.ToSwapFragrance -> getHost2()?.showSwapFragrance(
                diffuserId = command.diffuserId,
                diffuserModel = command.diffuserModel,
                fragranceCode = command.fragranceCode,
                selectedBayType = command.selectedBayType,
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
            )
            is FragranceControlNavigationCommand.ToSetUnknownFragrance -> getHost2()?.showSetUnknownFragrance(
                bayType = command.bayType,
                diffuserId = command.diffuserId
            )
            is FragranceControlNavigationCommand.ToAwayMode -> {
                navController.navigate(
                    AwayModeDestination.getDestination(
                        AwayModeDestination.AwayModeDestinationArgs(
                            diffuserId = command.diffuserId,
                            diffuserModel = command.diffuserModel
                        )
                    )
                )
            }
        }
    }

    /**
     * Handles navigation events (web screens, native screens, host actions).
     */
    fun handleNavigationEventCommand(command: NavigationEvent, navController: NavController) {
        // Web destinations differ in title, indicator and analytics screen name. getString needs
        // the fragment to be attached and throws IllegalStateException when it is not.
        when (command) {
            is NavigationEvent.ToAccountSettings -> {
                // The account settings route is built from the event's email only.
                navController.navigate(
                    AccountSettingsRoutes.buildRoute(
                        AccountSettingsRoutes.AccountSettingsArgs(command.email)
                    )
                )
            }
            is NavigationEvent.ToReferFriend -> {
                // Email, first name and last name are passed in this positional order to
                // ReferFriendArgs.
                navController.navigate(
                    ReferFriendDestination.buildRoute(
                        ReferFriendDestination.ReferFriendArgs(
                            command.email,
                            command.firstName,
                            command.lastName
                        )
                    )
                )
            }

            is NavigationEvent.ToCustomerSupportChat -> {
                // Contact Us uses a back indicator, and its screen name comes from a fresh
                // ContactUsScreenEvent.
                navController.navigate(
                    WebScreenDestination.getDestination(
                        WebScreenDestination.WebScreenArgs(
                            url = command.chatUrl,
                            title = getString(R.string.title_contact_us),
                            indicatorType = IndicatorType.INDICATOR_BACK,
                            screenName = ContactUsScreenEvent().screenName
                        )
                    )
                )
            }

            is NavigationEvent.ToHelpCenter -> {
                // The help center opens the event's article URL with a discard indicator, unlike
                // the back indicator of Contact Us and Terms of Service.
                navController.navigate(
                    WebScreenDestination.getDestination(
                        WebScreenDestination.WebScreenArgs(
                            url = command.articleUrl,
                            title = getString(R.string.title_faq),
                            indicatorType = IndicatorType.INDICATOR_DISCARD,
                            screenName = HelpCenterScreenEvent().screenName
                        )
                    )
                )
            }

             is NavigationEvent.ToOverviewTutorial -> {
                 // Unlike DiffuserNavAction.ToIntroTutorial, this opens the tutorial each time and
                 // never reads or sets the tutorial-shown flag.
                 navController.navigate(TutorialDestination.getDestination())
             }

             NavigationEvent.ToComposePlayground -> {
                 getHost2()?.openComposePlayground()
             }

             NavigationEvent.ToAppPermissions -> {
                 // The remote flag is read on each event, so a changed value applies from the next
                 // ToAppPermissions. When true the Compose permissions screen opens; when false
                 // the host opens its own.
                 if (FeatureFlags.Remote.isComposePermissionsScreenEnabled) {
                     navController.navigate(PermissionsDestination.toRoute())
                 } else {
                     getHost2()?.openPermissions()
                 }
             }

             NavigationEvent.ToNotifications -> {
                 getHost2()?.openNotifications()
             }
             
              NavigationEvent.ToAccountSettingsWeb -> {
                  // No title and no screen name are given, so the WebScreenArgs defaults apply to
                  // those fields.
                  navController.navigate(
                      WebScreenDestination.getDestination(
                          WebScreenDestination.WebScreenArgs(
                              url = "https://www.brand.example",
                              title = null,
                              indicatorType = IndicatorType.INDICATOR_DISCARD
                          )
                      )
                  )
              }

              NavigationEvent.ToDeveloperOptions -> {
                  // Developer options is reached only through this event and opens as a Compose
                  // route.
                  navController.navigate(DeveloperOptionsDestination.toRoute())
              }

              // The terms URL comes from the remote help-article config at the moment of the
              // event.
              NavigationEvent.ToTermsOfService -> {
                  // Navigate to in-app web screen for Terms of Service
                  val termsUrl = FeatureFlags.Remote.categorizedHelpArticleUrls.general.termsOfService
                  navController.navigate(
                      WebScreenDestination.getDestination(
                          WebScreenDestination.WebScreenArgs(
                              url = termsUrl,
                              title = getString(R.string.terms_of_service_title),
                              indicatorType = IndicatorType.INDICATOR_BACK,
                              screenName = TermsOfServiceScreenEvent().screenName
                          )
                      )
                  )
              }

            is NavigationEvent.ToAlexaSkill -> {
                // Trigger Alexa skill via host interface
                getHost2()?.openAlexaSkill()
            }
        }
    }

    //endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the view is in place before observers bind to viewLifecycleOwner.
        // Those observers end with the view, so a recreated view does not stack duplicate
        // observers.
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        // Both calls run on every view creation, with incrementEvent always ahead of
        // checkAppRatingConditions, whose results come back through the observers registered just
        // above.
        mainViewModel.incrementEvent()
        mainViewModel.checkAppRatingConditions()
    }

    //region Observers

    private fun observeViewModel() {
        // The rating dialog is not shown directly. APP_RATING is queued, and it reaches
        // showAppRatingDialog through resolvePendingView, which is handed to the main graph (main).
        mainViewModel.showAppRating.observe(viewLifecycleOwner) {
            // The emitted value is ignored; each emission queues APP_RATING.
            provideViewModel().addPendingView(PendingView.APP_RATING)
        }

        // The Play Store and feedback dialogs are shown straight from the observer, without the
        // isReady check that the rating dialog uses. LiveData delivers only while the view
        // lifecycle is at least STARTED.
        mainViewModel.showRateOnPlayStore.observe(viewLifecycleOwner) {
            showRateOnPlayStoreDialog()
        }

        mainViewModel.showGiveFeedback.observe(viewLifecycleOwner) {
            showFeedbackConfirmationDialog()
        }
    }

    /**
     * Checks if the fragment is in a state where we can show dialogs or perform navigation.
     */
    fun isReady(): Boolean {
        // view is checked first because reading viewLifecycleOwner without a view throws
        // IllegalStateException. A view that is only STARTED counts as not ready.
        return view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    fun showAppRatingDialog() {
        // The flag is set before the readiness check, so it is true even when the dialog is only
        // re-queued.
        mainViewModel.appRatingDialogShown = true
        if (isReady()) {
            // The tag is the class's simple name, so each dialog type has a single tag in
            // childFragmentManager.
            AppRatingDialog.newInstance().show(childFragmentManager, AppRatingDialog::class.java.simpleName)
        } else {
            // Shown later, once the view is resumed again
            provideViewModel().addPendingView(PendingView.APP_RATING)
        }
    }

    fun showFeedbackConfirmationDialog() {
        // Shown in childFragmentManager with its simple class name as the tag, like the other
        // dialogs.
        FeedbackConfirmationDialogFragment.newInstance().show(childFragmentManager, FeedbackConfirmationDialogFragment::class.java.simpleName)
    }

    fun showRateOnPlayStoreDialog() {
        // Shown in childFragmentManager with its simple class name as the tag, as a direct result
        // of a showRateOnPlayStore emission.
        RateOnPlayStoreDialog.newInstance().show(childFragmentManager, RateOnPlayStoreDialog::class.java.simpleName)
    }

    //endregion
}
