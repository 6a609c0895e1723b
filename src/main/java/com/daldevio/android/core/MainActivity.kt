/*
 * Routes the app between full-screen fragments and answers the navigation calls of many screens.
 * onCreate checks Play services and takes a pending action from the launch intent or from saved
 * state. It then waits for the main view model's start event, after which routeToStartScreen shows
 * auth, plain home, or home opened on a tab or sub-screen. pendingAction is the shared state:
 * handleIntent writes it, onSaveInstanceState stores it, and routeToStartScreen reads it. Each
 * navigator method builds argument objects and calls replaceFragment, or pops back stack entries
 * named after a fragment class's simple name. A debug overlay shows the latest analytics log and
 * opens the analytics screen when tapped.
 */
package com.daldevio.android.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.daldevio.android.R
import com.daldevio.android.entry.PlayServicesUnavailableFragment
import com.daldevio.android.entry.SplashActivity
import com.daldevio.android.main.MainFragmentCompose
import com.daldevio.android.notifications.old.NotificationsFragment
import com.daldevio.android.settings.ComposePlaygroundFragment
import com.daldevio.android.settings.permissions.PermissionsFragment
import com.daldevio.android.utility.ApplicationStoppedDetectionService
import com.daldevio.android.utility.analytics.AnalyticsFragment
import com.daldevio.auth.common.AuthMainFragment
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.base.utility.safeGetValue
import com.daldevio.baseui.activity.VideoActivity
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.fragment.SimpleWebFragment
import com.daldevio.cardiffusercontrol.DiffuserControlCarFragment
import com.daldevio.cardiffuseronboarding.DiffuserOnBoardingCarFragment
import com.daldevio.devicesetup.DiffuserSetupFragment
import com.daldevio.devicesetup.fragment.DeviceSetupFragment
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeFragment
import com.daldevio.homeonboarding.homesetup.HomeSetupArgs
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupFragment
import com.daldevio.homeonboarding.regularsetup.entry.RegularSetupFragment
import com.daldevio.scheduling.intuitiveschedules.SchedulesMainFragment
import com.daldevio.smarthome.alexa.AlexaDestination
import com.daldevio.smarthome.alexa.AlexaSkillFragment
import com.daldevio.survey.SurveyActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityBaseBinding
import com.daldevio.smarthome.alexa.AlexaUtils
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel as AnalyticsLogViewModel
import unnamed.AnalyticsNavigator
import unnamed.AuthCallbacks
import timber.log.Timber
import unnamed.CarDiffuserNavigator
import unnamed.CarOnboardingNavigator
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.android.main.navigation.NavigationViewModel
import unnamed.DeviceSetupArgs
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum as DeviceSetupMode
import com.daldevio.devicesetup.utility.DeviceSetupNavigator
import unnamed.CustomDialogWithIconArgs as DialogWithIconConfig
import com.daldevio.base.utility.DiffuserModel
import unnamed.DiffuserSetupFragmentArgs as DiffuserSetupArgs
import unnamed.UnhandledEventObserver
import unnamed.FragranceAction
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceScreenAction as FragranceSlotAction
import unnamed.HomeNavigator
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection as InitialConnectionCallback
import com.daldevio.android.main.MainFragmentArgs
import unnamed.DiffuserSetupHost
import unnamed.MainNavigator
import unnamed.MainHost
import com.daldevio.android.main.MainScreenTab as MainTab
import unnamed.AnimationType
import unnamed.IndicatorType as NavigationIndicator
import unnamed.SchedulesArgs
import unnamed.SchedulesNavigator
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceFragmentArgs as SetFragranceArgs
import unnamed.SettingsNavigator
import com.daldevio.survey.entity.SurveyCustomVariable
import unnamed.SurveyNavigator
import com.daldevio.baseui.args.SimpleWebFragmentArgs as WebPageArgs
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil

/**
 * Hosts the app's fragments and handles navigation between them.
 */
internal class MainActivity :
    BaseMainActivity(),
    MainNavigator,
    HomeNavigator,
    AnalyticsNavigator,
    SettingsNavigator,
    HomeSetupNavigator,
    DeviceSetupNavigator,
    SchedulesNavigator,
    CarDiffuserNavigator,
    CarOnboardingNavigator,
    DiffuserSetupHost,
    SurveyNavigator,
    AuthCallbacks,
    MainHost
{

    // Assigned in onCreate before observeState and setupEdgeToEdge, which both read it. Reading it
    // earlier throws UninitializedPropertyAccessException.
    private lateinit var binding: ActivityBaseBinding
    // Koin-provided view model whose latestEventFlow feeds the log overlay in observeState.
    private val viewModel: AnalyticsLogViewModel by viewModel()
    /** The main screen's navigation (shared with MainFragmentCompose): leaving a set-up returns it to its start. */
    private val navigationViewModel: NavigationViewModel by viewModel()
    /** Pending action captured from the launch intent or a deep link. */
    private var pendingAction: PendingAction? = null
    /** The user's diffuser data; resolved from the user session scope when used. */
    private val diffuserRepository: DeviceStateRepository get() = UserManager.getUserScope().get()
    override val fileName: String = "MainActivity"

    companion object {
        /**
         * One key serves both the intent extra and the saved-state entry, so createIntent,
         * handleIntent, onCreate and onSaveInstanceState all depend on the same string.
         */
        private const val EXTRA_PENDING_ACTION = "com.daldevio.android.extra.pending_action"

        /**
         * Creates an intent for [MainActivity].
         *
         * @param context Context used to construct the intent.
         * @param isColdOpen Whether to start the activity in a new, cleared task.
         * @param pendingAction Optional action to route to once the start screen is shown.
         * @return Intent configured for [MainActivity].
         */
        fun createIntent(context: Context, isColdOpen: Boolean = false, pendingAction: PendingAction? = null): Intent {
            val intent = Intent(context, MainActivity::class.java)
            if (isColdOpen) {
                // Without isColdOpen the intent carries no flags and the activity joins the
                // caller's task. With it, any existing task is cleared and this activity starts a
                // fresh one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // A null action is also stored. handleIntent then reads null and falls back to the
            // intent's data URI.
            intent.putExtra(EXTRA_PENDING_ACTION, pendingAction)
            return intent
        }
    }

    /**
     * Initializes bindings, services, and feature launches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters in onCreate: pendingAction is set before observeState registers the
        // start-event observer, so the observer's first call to routeToStartScreen already sees
        // the action.
        super.onCreate(savedInstanceState)

        // Initialize binding for the main activity.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_base)

        // Start our application stopped detection service.
        startStoppedDetectionService()

        // Replace the initial fragment.
        if (!isPlayServicesAvailable()) {
            // Open up the Play Services Unavailable screen.
            replaceFragment(PlayServicesUnavailableFragment.create(), addToBackstack = false)
            // The start event is taken here, so routeToStartScreen does not replace the screen.
            mainViewModel.startEvent.value?.contentIfNotHandled
        } else if (savedInstanceState == null) {
            // Handle the launch intent.
            handleIntent(intent)
        } else {
            // On recreation the intent is not processed again. Only the action saved by
            // onSaveInstanceState comes back, and routing is left to the start-event observer. API
            // 33+ uses the typed overload; older versions cast safely, so a value of another type
            // becomes null.
            pendingAction = if (Build.VERSION.SDK_INT >= 33) {
                savedInstanceState.getParcelable(EXTRA_PENDING_ACTION, PendingAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_PENDING_ACTION) as? PendingAction
            }
        }

        // Observe the state.
        observeState()

        // Assign click listeners.
        bindClickListeners()

        // Setup edge-to-edge.
        setupEdgeToEdge()
    }

    /**
     * Refreshes the intent and routes any pending action.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this intent instead of the one that first launched
        // the activity.
        setIntent(intent)
        // Routing from here can replace the visible screen, because every start-screen branch
        // replaces without adding to the back stack.
        handleIntent(intent)
    }

    /**
     * Saves the pending action so it survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null action is saved too. After recreation a signed-in user then lands on plain home.
        outState.putParcelable(EXTRA_PENDING_ACTION, pendingAction)
    }

    /**
     * Applies edge-to-edge window insets when supported.
     */
    fun setupEdgeToEdge() {
        // If we're on Android 15 or higher, handle window insets:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Set our listener:
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, windowInsets: WindowInsetsCompat ->
                offsetEdgeToEdge(
                    v = v,
                    windowInsets = windowInsets,
                )
            }
        }
    }

    /**
     * Starts the stopped-state detection service.
     */
    fun startStoppedDetectionService() {
        // startService can throw, for example when the app is not allowed to start background
        // services. The catch takes any Exception, so onCreate goes on without the service.
        try {
            // Start the application stopped detection service.
            val appStopDetectIntent = Intent(baseContext, ApplicationStoppedDetectionService::class.java)
            // The intent is built from baseContext rather than the activity itself.
            startService(appStopDetectIntent)
        } catch (e: Exception) {
            // Don't crash the application if this happens...
        }
    }

    /**
     * Checks whether Google Play services are available.
     */
    fun isPlayServicesAvailable(): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(this)

        // Determine our result:
        return when(result) {
            // Every code other than SUCCESS counts as unavailable, including codes the user could
            // resolve by updating, so onCreate shows the unavailable screen for them.
            ConnectionResult.SUCCESS -> true
            else -> false
        }
    }

    /**
     * Reads the pending action from the intent and routes to the start screen if it is ready.
     */
    fun handleIntent(intent: Intent?) {
        // A null intent leaves pendingAction as it was and triggers no routing.
        if (intent == null) return

        // Check to see if a pending action was included.
        val extras = intent.extras
        // Overwrites any earlier action. A new intent with neither an action extra nor a
        // recognised URI resets pendingAction to null.
        pendingAction = if (Build.VERSION.SDK_INT >= 33) {
            extras?.getParcelable(EXTRA_PENDING_ACTION, PendingAction::class.java)
        } else {
            // Use the deprecated call for older device compatibility.
            @Suppress("DEPRECATION")
            extras?.getParcelable(EXTRA_PENDING_ACTION) as? PendingAction
        }

        // Determine if we have a deep link path for this intent.
        val uri = intent.data
        // The extra wins over the URI. For example, an intent carrying both a ChangeScentAction
        // extra and a deep-link URI routes only the scent change.
        if (pendingAction == null && uri != null) {
            // Links matched by the skill app-link check come first; any other URI goes to
            // MainDLAction.fromDeepLink. If that returns null, pendingAction stays null and a
            // signed-in user gets plain home.
            pendingAction = when {
                // Check for Alexa app links.
                AlexaUtils.isAlexaAppLink(uri) -> OpenAlexaSkillSettingsAction(uri)
                // Check for other app deep links.
                else -> MainDLAction.fromDeepLink(uri)?.let { action ->
                    // Wrap our deep link inside a "pending action" for later handling.
                    // NOTE: We check this in `routeToStartScreen()`.
                    DeepLinkAction(action)
                }
            }
        }

        // Route right away if the start event has already been handled.
        val isStartEventHandled = mainViewModel.startEvent.value?.hasBeenHandled == true
        // Before the start event has been handled, nothing routes here. The observer in
        // observeState calls routeToStartScreen once the event arrives and sees the action stored
        // above.
        if (isStartEventHandled) {
            routeToStartScreen()
        }
    }

    /**
     * Navigates to auth/home and runs any pending deferred action.
     */
    fun routeToStartScreen() {
        // Run the actual routing:
        val pendingAction = this.pendingAction
        // When signed out, only a StartAuthAction is dropped. Any other pending action stays
        // in the property while the auth screen is shown.
        if (!UserManager.isUserSignedIn()) {
            // Reset the cached action if we have a state requiring auth.
            if (this.pendingAction is StartAuthAction) {
                // The local copy still holds the old value, but this branch does not use it. Other
                // actions survive sign-in: onLoginSuccessful runs routing again, and the action is
                // then applied. Signed-in branches do not clear the property, so any later call
                // repeats the same action.
                this.pendingAction = null
            }

            // Show the authentication screen.
            replaceFragment(
                fragmentToShow = AuthMainFragment.create(),
                addToBackstack = false,
            )
        } else if (pendingAction == null) {
            // Replace our main fragment with our home screen.
            replaceFragment(
                fragmentToShow = MainFragmentCompose.newInstance(),
                addToBackstack = false,
            )
        } else if (pendingAction is StartAuthAction) {
            // Replace our authentication fragment by default.
            replaceFragment(AuthMainFragment.create(), addToBackstack = false)
        } else if (pendingAction is ChangeScentAction) {
            // Determine our diffuser ID + bay type:
            val diffuserId = pendingAction.deviceId
            // Example: a ChangeScentAction for some device and its second bay shows home first,
            // then DeviceSetupFragment in change-fragrance mode for that bay. Pressing back
            // returns to home.
            val bayType = pendingAction.bayType
            // Home replaces the whole screen first, without a stack addition. The bay screen is
            // then opened on top of it with addToBackstack = true.
            replaceFragment(MainFragmentCompose.newInstance(), addToBackstack = false)
            // openDeviceBay adds the bay screen to the back stack with a horizontal slide.
            openDeviceBay(
                deviceId = diffuserId,
                bayType = bayType,
                animType = AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        } else if (pendingAction is DeepLinkAction) {
            // The when below is used as an expression with no else branch, so it must cover every
            // MainDLAction subtype. Adding a subtype needs a tab here. TriggerAutoPairingScan maps
            // to the diffusers tab, and the action itself travels in the args for the main
            // fragment to act on.
            val deepLink: MainDLAction = pendingAction.deepLinkAction
            // Get our initial tab for these requests.
            val initialTab = when (deepLink) {
                is MainDLAction.OpenDiscover -> MainTab.EXPLORE
                is MainDLAction.OpenDiffusers, is MainDLAction.TriggerAutoPairingScan -> MainTab.DIFFUSERS
                is MainDLAction.OpenShop -> MainTab.SHOP
                is MainDLAction.OpenDeliveries -> MainTab.DELIVERIES
                is MainDLAction.OpenSubscriptions -> MainTab.SUBSCRIPTIONS
                is MainDLAction.OpenSettings -> MainTab.SETTINGS
            }

            // Open the proper "Main" fragment.
            val mainFragment = MainFragmentCompose.newInstance(
                arguments = MainFragmentArgs(
                    startTab = initialTab,
                    mainDlAction = pendingAction.deepLinkAction,
                ),
            )
            // Replaces without a back stack entry, so back from this home screen leaves the
            // activity instead of returning to auth.
            replaceFragment(mainFragment, addToBackstack = false)
        } else if (pendingAction is OpenAlexaSkillSettingsAction) {
            // Put a Main fragment before it.
            popBackStack()
            // Home opens on the settings tab, so leaving the skill screen, which openAlexaSkill
            // puts on the back stack, returns the user to settings.
            replaceFragment(
                fragmentToShow = MainFragmentCompose.newInstance(
                    arguments = MainFragmentArgs(
                        startTab = MainTab.SETTINGS,
                    ),
                ),
                addToBackstack = false,
            )

            // Open the Amazon Alexa skill.
            openAlexaSkill(pendingAction.appLinkUri)
        }
    }

    /**
     * Observes start events and the analytics log stream.
     */
    fun observeState() {
        // Bound to this activity's lifecycle. It calls routeToStartScreen from the start event,
        // and handleIntent relies on this path for intents that arrive before the event is
        // handled.
        mainViewModel.startEvent.observe(this, UnhandledEventObserver { routeToStartScreen() })
        lifecycleScope.launch {
            // Collects only while the activity is at least STARTED. Collection is cancelled on
            // stop and begins again on the next start, so the binding is never updated while the
            // activity is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.latestEventFlow.collect { logs ->
                    binding.logsTv.text = logs.toString()
                    // Each new log entry shows the overlay again, even after hideOverlay hid it.
                    binding.logsContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Registers click listeners for log overlay actions.
     */
    fun bindClickListeners() {
        // The hide button only hides the overlay. Tapping the overlay itself also opens the
        // analytics screen.
        binding.hideLogContainer.setOnClickListener(::hideOverlay)
        binding.logsContainer.setOnClickListener(::hideOverlayAndOpenAnalytics)
    }

    /**
     * Opens onboarding for car diffusers.
     */
    fun openCarOnboarding(deviceType: DiffuserModel) {

        // Replace our fragment:
        replaceFragment(
            fragmentToShow = DiffuserOnBoardingCarFragment.newInstance(deviceType),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    /**
     * Opens the home setup flow for the given diffuser model.
     */
    fun openHomeSetup(deviceType: DiffuserModel) {
        // Build the home setup dependencies for this model.
        val dependencies = HomeSetupArgs(
            notificationIntent = startOnboardingIntent(),
            setupFlow = HomeSetupFlow.Onboarding(deviceType),
        )

        // Replace our fragment:
        replaceFragment(
            fragmentToShow = HomeSetupFragment.newInstance(args = dependencies),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // A remote feature flag picks the flow: when set, the home setup flow with a fixed model;
    // otherwise the older regular setup. openDeviceChangeMyWifi and openFragranceForBay test the
    // same flag for that same model.
    fun startOnboarding() {
        if (FeatureFlags.Remote.shouldUseV4OnboardingForV2V3) {
            openHomeSetup(DiffuserModel.PURA_3)
        } else {
            openRegularSetup()
        }
    }

    /**
     * Pops back to the diffuser setup screen if it is in the back stack.
     */
    fun popDiffuserSetupIfPresent(): Boolean {
        // The class simple name is used both as the fragment tag looked up here and as the back
        // stack entry name popped below. Both must match how the setup fragment was added.
        val fragmentToPop = DiffuserSetupFragment::class.java.simpleName
        val setupFragment = supportFragmentManager.findFragmentByTag(fragmentToPop)
        return if (setupFragment != null) {
            // Flag 0 pops only the entries above the named one, leaving the diffuser setup screen
            // on top.
            supportFragmentManager.popBackStack(fragmentToPop, 0)
            true
        } else {
            // false tells closeDeviceSetup and leaveReset to fall back to popping down to
            // DeviceSetupFragment.
            false
        }
    }

    fun createSurveyIntent(surveyHash: String, customVariables: List<SurveyCustomVariable?>?): Intent {
        // Add additional parameters:
        val userProfile = mainViewModel.userProfile.value
        // toMutableList makes a new list, so the caller's list is not changed. A null list starts
        // empty.
        val surveyCustomVariables = customVariables?.toMutableList() ?: mutableListOf()
        // Name and email are appended after the caller's entries. Example: caller variables [a]
        // become [a, full_name, email]. A caller entry with the same key is not removed, so both
        // are passed.
        surveyCustomVariables.add(SurveyCustomVariable("full_name", userProfile.fullName))
        surveyCustomVariables.add(SurveyCustomVariable("email", userProfile.email))

        // Build and return a new intent.
        return SurveyActivity.newIntent(
            context = this,
            surveyHash = surveyHash,
            customVariables = surveyCustomVariables,
        )
    }

    /**
     * Returns the appropriate [WindowInsetsCompat] based on the Edge-To-Edge insets.
     *
     * @param v The root view.
     * @param windowInsets The insets to determine the [WindowInsetsCompat] with.
     */
    private fun offsetEdgeToEdge(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Return insets:
        return try {
            // Runs on every inset dispatch, so this logs each time the system reapplies insets.
            Timber.i(
                this,
                message = "Offsetting Edge-To-Edge",
                functionName = "offsetEdgeToEdge"
            )

            // Setup our insets
            val statusNavInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Point to our main container.
            val mainContainer = v.findViewById<View>(R.id.main_container)!!

            // Set our main container margins:
            val params = mainContainer.layoutParams as ViewGroup.MarginLayoutParams
            // Margins copy the system-bar insets. Example: a 24px status bar and 48px navigation
            // bar give the main container a 24px top and a 48px bottom margin, so its content sits
            // between the bars while the root view draws behind them.
            params.apply {
                rightMargin = statusNavInsets.right
                leftMargin = statusNavInsets.left
                bottomMargin = statusNavInsets.bottom
                topMargin = statusNavInsets.top
            }
            // Reassigning layoutParams requests a layout pass. Changing the margins alone would
            // not.
            mainContainer.layoutParams = params

            // Update the window's system bar appearance:
            val windowInsetsController = WindowCompat.getInsetsController(window, binding.root)
            // Asks for dark status-bar icons.
            windowInsetsController.isAppearanceLightStatusBars = true
            // Both the success path and the catch path return WindowInsetsCompat.CONSUMED. The result does not depend on
            // whether the margins were applied.
            WindowInsetsCompat.CONSUMED
        } catch (exception: Exception) {
            // Log the error and consume the insets.
            Timber.e(
                this,
                message = "Offset Edge-To-Edge error",
                t = exception,
                functionName = "offsetEdgeToEdge",
            )
            // Reached on any exception, such as the !! above when main_container is missing, or a
            // failed cast when its params are not margin params.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Decodes and parses a URI string.
     */
    private fun parseUri(uri: String): Uri {
        // Percent-escapes are decoded before parsing. Example: "a%20b" becomes "a b". A string
        // already decoded but containing literal escape sequences is decoded again.
        return Uri.parse(Uri.decode(uri))
    }

    /**
     * Hides the log overlay.
     */
    private fun hideOverlay(v: View) {
        // GONE also removes the overlay from layout, unlike INVISIBLE.
        binding.logsContainer.visibility = View.GONE
    }

    /**
     * Hides the log overlay and opens the analytics fragment.
     */
    private fun hideOverlayAndOpenAnalytics(v: View) {
        // Hides the overlay first, then opens the analytics screen through openAnalytics.
        hideOverlay(v)
        openAnalytics()
    }

    // Passes only the fragment, so replaceFragment's default back stack and animation apply.
    fun openAnalytics() {
        replaceFragment(
            fragmentToShow = AnalyticsFragment.create(),
        )
    }

    // Shared by the ChangeScentAction route and showSwapScent. It opens DeviceSetupFragment in
    // change-fragrance mode for one bay and adds it to the back stack with the caller's animation.
    override fun openDeviceBay(
        deviceId: String,
        bayType: DiffuserBayType,
        animType: AnimationType,
    ) {
        val setupArgs = DeviceSetupArgs(
            deviceId = deviceId,
            deviceSetupType = DeviceSetupMode.CHANGE_FRAGRANCE,
            bayType = bayType,
        )

        // Open up our provided fragment.
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            addToBackstack = true,
            animationType = animType,
        )
    }

    // routeToStartScreen passes the app-link URI. Other callers may pass null, which goes into the
    // args unchanged.
    override fun openAlexaSkill(appLinkUri: Uri?) {
        // Open the Amazon Alexa skill.
        val args = AlexaDestination.AlexaSkillArgs(appLinkUri)
        replaceFragment(
            fragmentToShow = AlexaSkillFragment.newInstance(args),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,

        )
    }

    // Shown only from leaveSetup after its delay, using the dialog's class simple name as tag.
    private fun showDiffuserSetupCompleteDialog() {
        // Create a dialog message:
        val setupCompleteDialog = CustomDialogWithIcon.newInstance(
            DialogWithIconConfig(
                title = getString(R.string.dialog_diffuser_setup_complete_title),
                text = getString(R.string.dialog_diffuser_setup_complete_message),
                btnOutlinedText = getString(com.daldevio.base.R.string.global_got_it),
            )
        )

        // Show the diffuser-setup-complete-dialog.
        setupCompleteDialog.show(supportFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    // Added under the DiffuserSetupFragment name that popDiffuserSetupIfPresent and
    // leaveNewDiffuserControl look up later.
    override fun openSetupViaSchedules(diffuserId: String) {
        // Open diffuser setup for this diffuser.
        val setupArgs = DiffuserSetupArgs(
            diffuserId = diffuserId,
        )
        replaceFragment(
            fragmentToShow = DiffuserSetupFragment.newInstance(
                args = setupArgs,
            ),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Returns to the diffuser setup screen when one is present. Otherwise it pops down to the
    // DeviceSetupFragment entry and keeps it, since the flag is 0.
    override fun closeDeviceSetup() {
        if (popDiffuserSetupIfPresent()) {
            return
        }
        supportFragmentManager.popBackStack(DeviceSetupFragment::class.java.simpleName, 0)
    }

    // Pops exactly one entry off the activity's fragment back stack.
    override fun backToPreviousScreen() {
        supportFragmentManager.popBackStack()
    }

    override fun openSwapFragrance(
        diffuserId: String,
        fragranceAction: FragranceAction,
        fragranceLeftCode: String?,
        fragranceRightCode: String?,
        model: DiffuserModel,
        animType: AnimationType,
    ) {
        // isReplacing chooses Replace or Insert for the same diffuser and bay. Everything else
        // passed on is the same.
        val slotAction = if (fragranceAction.isReplacing) {
            FragranceSlotAction.Replace(diffuserId, fragranceAction.bay)
        } else {
            FragranceSlotAction.Insert(diffuserId, fragranceAction.bay)
        }
        // The fragrance codes go in left-then-right order. openFragranceForBay fills only the one
        // that matches the selected bay.
        val args = SetFragranceArgs(slotAction, fragranceLeftCode, fragranceRightCode, model, true)
        replaceFragment(
            fragmentToShow = SetFragranceHomeFragment.newInstance(args),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Added to the back stack, so back returns to the calling screen.
    override fun openPermissions() {
        replaceFragment(
            fragmentToShow = PermissionsFragment.create(),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Pops the screen, then closes a scope named by a literal. cancelSetup closes a scope named by
    // a constant instead, and closes it before popping.
    override fun leaveOnboarding() {
        popBackStack()
        BleDiffuserScopeManager.closeDiffuserScope("onboarding")
    }

    // Always passes DiffuserBayType.NONE as the bay, unlike openBaySchedules, which passes the
    // caller's bay.
    override fun openSchedules(diffuserId: String, skipSchedulesOverview: Boolean) {
        val args = SchedulesArgs(diffuserId, DiffuserBayType.NONE, skipScheduleOverview = skipSchedulesOverview)
        replaceFragment(
            fragmentToShow = SchedulesMainFragment.newInstance(args),
            addToBackstack = true,
        )
    }

    // Starts a separate activity, so the fragment back stack is not touched.
    override fun playVideo(videoUrl: String) {
        startActivity(VideoActivity.createIntent(this, videoUrl))
    }

    // An unclaimed reset pops one screen and reloads the diffuser list. Otherwise it behaves like
    // closeDeviceSetup and does not reload.
    override fun leaveReset(isUnclaimed: Boolean) {
        if (isUnclaimed) {
            popBackStack()
            diffuserRepository.refreshDiffusers()
        } else {
            if (popDiffuserSetupIfPresent()) {
                return
            }
            supportFragmentManager.popBackStack(DeviceSetupFragment::class.java.simpleName, 0)
        }
    }

    // flowId is passed to the setup screen. openDeviceNotSetup opens the same mode without it.
    override fun openDeviceOnboardingFlow(deviceId: String, diffuserModel: DiffuserModel, onboardingFlowId: Long) {
        val setupArgs = DeviceSetupArgs(deviceId, DeviceSetupMode.ONBOARDING_SETUP, flowId = onboardingFlowId)
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // The inclusive flag also removes the skill screen itself, not just the entries above it.
    override fun leaveAlexaSkill() {
        supportFragmentManager.popBackStack(
            AlexaSkillFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    // Example: a car pro model opens car onboarding for that model. The flag-gated model goes
    // through startOnboarding's flag check. Every other model goes to the home setup flow.
    override fun startDiffuserOnboarding(diffuserModel: DiffuserModel) {
        when (diffuserModel) {
            DiffuserModel.PURA_3 -> startOnboarding()
            DiffuserModel.PURA_CAR -> openCarOnboarding(DiffuserModel.PURA_CAR)
            DiffuserModel.PURA_CAR_PRO -> openCarOnboarding(DiffuserModel.PURA_CAR_PRO)
            else -> openHomeSetup(diffuserModel)
        }
    }

    // Same web fragment as openChat, but with the FAQ title and a discard indicator instead of a
    // back indicator.
    override fun openHelpCenter(articleUrl: String, animationType: AnimationType) {
        replaceFragment(
            fragmentToShow = SimpleWebFragment.newInstance<MainNavigator>(
                WebPageArgs(articleUrl, getString(R.string.title_faq), NavigationIndicator.INDICATOR_DISCARD)
            ),
            addToBackstack = true,
            animationType = animationType,
        )
    }

    // Inclusive, so the regular setup screen and everything above it are removed.
    override fun closeRegularSetup() {
        supportFragmentManager.popBackStack(
            RegularSetupFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    // Closes the onboarding BLE scope before popping the screen.
    override fun cancelSetup() {
        BleDiffuserScopeManager.closeDiffuserScope(BleDiffuserScopeManager.ONBOARDING_DIFFUSER_SCOPE_ID_SUFFIX)
        popBackStack()
    }

    // Pops one entry; leaveCarDiffuserControl and leaveCarDiffuserOnBoarding delegate here.
    override fun closeCurrentScreen() {
        popBackStack()
    }

    // preselectedBayType may be null and is passed through unchanged.
    override fun openBaySchedules(deviceId: String, preselectedBayType: DiffuserBayType?, animType: AnimationType) {
        val args = SchedulesArgs(deviceId, preselectedBayType)
        replaceFragment(
            fragmentToShow = SchedulesMainFragment.newInstance(args),
            addToBackstack = true,
            animationType = animType,
        )
    }

    // Order: pop the setup screen, reset the main screen's navigation to its start, reload
    // diffusers so home shows the change, then show the completion dialog 300ms later, and only
    // when setup finished.
    override fun leaveSetup(deviceSetupFinished: Boolean) {
        popBackStack()
        navigationViewModel.clearStack()
        diffuserRepository.refreshDiffusers()
        if (deviceSetupFinished) {
            // Give the back stack time to settle before showing the dialog.
            Handler(Looper.getMainLooper()).postDelayed({ showDiffuserSetupCompleteDialog() }, 300L)
        }
    }

    // Same web fragment as openHelpCenter, with the contact-us title and a back indicator.
    override fun openChat(articleUrl: String, animationType: AnimationType) {
        replaceFragment(
            fragmentToShow = SimpleWebFragment.newInstance<MainNavigator>(
                WebPageArgs(articleUrl, getString(R.string.title_contact_us), NavigationIndicator.INDICATOR_BACK)
            ),
            addToBackstack = true,
            animationType = animationType,
        )
    }

    // Regular setup in change-wifi mode covers the models not excluded below, and the flag-gated
    // model only while the flag is off. Example: that model with the flag on takes the home setup
    // ChangeWifi flow instead. The three excluded models always take the home setup flow.
    override fun openDeviceChangeMyWifi(deviceId: String, diffuserModel: DiffuserModel) {
        if (diffuserModel != DiffuserModel.PURA_4 && diffuserModel != DiffuserModel.PURA_PLUS &&
            diffuserModel != DiffuserModel.PURA_MINI &&
            (diffuserModel != DiffuserModel.PURA_3 || !FeatureFlags.Remote.shouldUseV4OnboardingForV2V3)
        ) {
            replaceFragment(
                fragmentToShow = RegularSetupFragment.newInstance(deviceId, true),
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        } else {
            val dependencies = HomeSetupArgs(
                notificationIntent = startOnboardingIntent(),
                setupFlow = HomeSetupFlow.ChangeWifi(deviceId, diffuserModel),
            )
            replaceFragment(
                fragmentToShow = HomeSetupFragment.newInstance(args = dependencies),
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        }
    }

    // The getter builds a new intent on each access.
    override val onboardingNotificationIntent: Intent get() = startOnboardingIntent()

    // Delegates to leaveOnboarding.
    override fun leaveOnboardingAndTriggerOnboardingScan() = leaveOnboarding()

    override fun leaveChangeWifi() = popBackStack()

    // Uses a horizontal slide regardless of the caller.
    override fun openSetUnknownFragrance(diffuserId: String, bayType: DiffuserBayType) =
        openUnknownFragrance(diffuserId, bayType, AnimationType.ANIM_SLIDE_HORIZONTAL)

    override fun leaveCarDiffuserControl() = closeCurrentScreen()

    override fun launchCarDiffuserOnBoarding(deviceType: DiffuserModel) = openCarOnboarding(deviceType)

    override fun leaveCarDiffuserOnBoarding() = closeCurrentScreen()

    // Pops one entry.
    override fun finishFlow() {
        popBackStack()
    }

    // The bay comes from fragranceAction. No addToBackstack is passed, so replaceFragment's
    // default applies, unlike openDeviceBay.
    override fun openChangeFragrance(diffuserId: String, fragranceAction: FragranceAction, animType: AnimationType) {
        val setupArgs = DeviceSetupArgs(diffuserId, DeviceSetupMode.CHANGE_FRAGRANCE, fragranceAction.bay)
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Relies on replaceFragment's defaults.
    override fun openComposePlayground() {
        replaceFragment(
            fragmentToShow = ComposePlaygroundFragment.create(),
        )
    }

    // Insert-fragrance mode reached from schedules, added to the back stack.
    override fun openInsertFragrance(deviceId: String, bayType: DiffuserBayType, animType: AnimationType) {
        val setupArgs = DeviceSetupArgs(deviceId, DeviceSetupMode.SCHEDULES_INSERT_FRAGRANCE, bayType)
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            addToBackstack = true,
            animationType = animType,
        )
    }

    // Default back stack handling with a horizontal slide.
    override fun openRegularSetup() {
        replaceFragment(
            fragmentToShow = RegularSetupFragment.newInstance(),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // With a request code, the survey's result is returned through startActivityForResult. Without
    // one, it starts with no result expected.
    override fun openSurvey(surveyHash: String, requestCode: Int?, customVariables: List<SurveyCustomVariable?>?) {
        val intent = createSurveyIntent(surveyHash, customVariables)
        if (requestCode != null) {
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }
    }

    // Launcher-style intent to the splash screen in a new task. It is handed to the home setup
    // flows as their notification intent and exposed through onboardingNotificationIntent.
    fun startOnboardingIntent(): Intent {
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return intent
    }

    // The initial-connection callback may be null and is passed to the fragment unchanged.
    override fun openCarDiffuserControl(
        selectedCarDiffuserID: String,
        carDiffuserVersion: String,
        doOnInitialConnection: InitialConnectionCallback?,
    ) {
        replaceFragment(
            fragmentToShow = DiffuserControlCarFragment.newInstance(
                selectedCarDiffuserID,
                carDiffuserVersion,
                doOnInitialConnection,
            ),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    override fun openUrlLink(url: String, requestCode: Int) {
        // Any exception from parsing or from starting the activity is caught and ignored,
        // including when no app can view the URI. The result is discarded.
        runCatching {
            val uri = safeGetValue { parseUri(url) }
            startActivityForResult(Intent(Intent.ACTION_VIEW, uri), requestCode)
        }
    }

    // Fix-now uses no feature flag, unlike change-wifi. The three listed models get the home setup
    // DiffuserReset flow; every other model opens regular setup for that device.
    override fun openDeviceFixNow(deviceId: String, diffuserModel: DiffuserModel) {
        if (diffuserModel != DiffuserModel.PURA_4 && diffuserModel != DiffuserModel.PURA_PLUS &&
            diffuserModel != DiffuserModel.PURA_MINI
        ) {
            replaceFragment(
                fragmentToShow = RegularSetupFragment.newInstance(deviceId),
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        } else {
            val dependencies = HomeSetupArgs(
                notificationIntent = startOnboardingIntent(),
                setupFlow = HomeSetupFlow.DiffuserReset(deviceId, diffuserModel),
            )
            replaceFragment(
                fragmentToShow = HomeSetupFragment.newInstance(args = dependencies),
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        }
    }

    override fun openFragranceForBay(
        diffuserId: String,
        model: DiffuserModel,
        selectedBay: DiffuserBayType,
        fragranceCode: String?,
        animType: AnimationType,
    ) {
        // A null or empty code means the bay is empty, so it is an insert. Any other code means a
        // replace.
        val fragranceAction = FragranceAction.create(!fragranceCode.isNullOrEmpty(), selectedBay)
        // The flag-gated model with the flag off uses the older change-fragrance screen; every
        // other case uses the swap screen.
        if (model == DiffuserModel.PURA_3 && !FeatureFlags.Remote.shouldUseV4OnboardingForV2V3) {
            openChangeFragrance(diffuserId, fragranceAction, AnimationType.ANIM_SLIDE_HORIZONTAL)
        } else {
            // The code goes to left for FIRST_BAY and to right for SECOND_BAY. Example: SECOND_BAY
            // with code X gives left null and right X. Any other bay passes neither.
            openSwapFragrance(
                diffuserId,
                fragranceAction,
                if (selectedBay == DiffuserBayType.FIRST_BAY) fragranceCode else null,
                if (selectedBay == DiffuserBayType.SECOND_BAY) fragranceCode else null,
                model,
                AnimationType.ANIM_SLIDE_HORIZONTAL,
            )
        }
    }

    override fun openOnboardingSchedulesSetup(
        deviceId: String,
        preselectedBayType: DiffuserBayType?,
        isResettingDiffuser: Boolean,
    ) {
        // isResettingDiffuser is passed to the schedules screen in onboarding mode.
        val args = SchedulesArgs(deviceId, preselectedBayType, true, isResettingDiffuser)
        replaceFragment(
            fragmentToShow = SchedulesMainFragment.newInstance(args),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Inclusive, so the schedules screen is removed together with anything above it.
    override fun closeSchedules() {
        supportFragmentManager.popBackStack(
            SchedulesMainFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    // Inclusive, unlike popDiffuserSetupIfPresent, which keeps the diffuser setup screen.
    override fun leaveNewDiffuserControl() {
        supportFragmentManager.popBackStack(
            DiffuserSetupFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    // Added to the back stack with a horizontal slide.
    override fun openNotifications() {
        replaceFragment(
            fragmentToShow = NotificationsFragment.create(),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // The URL comes from remote feature-flag config, read each time this runs.
    override fun openTermsOfService() {
        replaceFragment(
            fragmentToShow = SimpleWebFragment.newInstance<MainNavigator>(
                WebPageArgs(
                    FeatureFlags.Remote.categorizedHelpArticleUrls.general.termsOfService,
                    getString(R.string.terms_of_service_title),
                    NavigationIndicator.INDICATOR_BACK,
                )
            ),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    // Routing runs again after login, so a pending deep link or scent action kept while signed out
    // is applied now.
    override fun onLoginSuccessful() = routeToStartScreen()

    override fun showSetupDiffuser(diffuserModel: DiffuserModel) = startDiffuserOnboarding(diffuserModel)

    override fun showSetUnknownFragrance(bayType: DiffuserBayType, diffuserId: String) =
        openUnknownFragrance(diffuserId, bayType, AnimationType.ANIM_SLIDE_HORIZONTAL)

    override fun showCarDiffuserControl(diffuserId: String, version: String, onInitialConnection: InitialConnectionCallback?) =
        openCarDiffuserControl(diffuserId, version, onInitialConnection)

    override fun showSwapScent(diffuserId: String, bayType: DiffuserBayType) =
        openDeviceBay(diffuserId, bayType, AnimationType.ANIM_SLIDE_HORIZONTAL)

    override fun showVideoTutorial(videoUrl: String) = playVideo(videoUrl)

    override fun showSchedulesCreation(diffuserId: String, skipSchedulesOverview: Boolean) =
        openSchedules(diffuserId, skipSchedulesOverview)

    // Delegates to openDeviceFixNow.
    override fun showFinishSetup(diffuserId: String, diffuserModel: DiffuserModel) = openDeviceFixNow(diffuserId, diffuserModel)

    override fun showDiffuserSettings(diffuserId: String) = openSetupViaSchedules(diffuserId)

    // Builds the home setup args inline from the caller's flow.
    override fun showAutoOnboarding(setupFlow: HomeSetupFlow) = replaceFragment(
        fragmentToShow = HomeSetupFragment.newInstance(args = HomeSetupArgs(startOnboardingIntent(), setupFlow)),
        animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
    )

    override fun showSchedules(diffuserId: String, selectedBayType: DiffuserBayType) =
        openBaySchedules(diffuserId, selectedBayType, AnimationType.ANIM_SLIDE_HORIZONTAL)

    // Reorders arguments to match openFragranceForBay.
    override fun showSwapFragrance(
        diffuserId: String,
        diffuserModel: DiffuserModel,
        fragranceCode: String?,
        selectedBayType: DiffuserBayType,
        animationType: AnimationType,
    ) = openFragranceForBay(diffuserId, diffuserModel, selectedBayType, fragranceCode, animationType)

    // Same pattern as openTermsOfService, with the privacy URL.
    override fun openPrivacyPolicy() {
        replaceFragment(
            fragmentToShow = SimpleWebFragment.newInstance<MainNavigator>(
                WebPageArgs(
                    FeatureFlags.Remote.categorizedHelpArticleUrls.general.privacyPolicy,
                    getString(R.string.privacy_policy_title),
                    NavigationIndicator.INDICATOR_BACK,
                )
            ),
            addToBackstack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    override fun finishOnboardingSchedules() {
        // Notify the top fragment that the onboarding schedules were completed.
        val fragments = supportFragmentManager.fragments
        // The result is set under this key through the fragment's parent manager before the pop.
        // The fragment manager keeps it until a listener for that key is started, then delivers
        // it.
        fragments.last().setFragmentResult(
            "com.daldevio.android.key.onboarding_schedules_flag",
            bundleOf("com.daldevio.android.key.bundle_onboarding_schedules_flag" to true),
        )
        // Inclusive pop removes the schedules screen, so the screen below can receive the stored
        // result once it is started.
        supportFragmentManager.popBackStack(
            SchedulesMainFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    override fun openDeviceNotSetup(deviceId: String, diffuserModel: DiffuserModel) {
        // Same mode as openDeviceOnboardingFlow but without a flow ID.
        val setupArgs = DeviceSetupArgs(deviceId, DeviceSetupMode.ONBOARDING_SETUP)
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    override fun openUnknownFragrance(deviceId: String, bayType: DiffuserBayType, animType: AnimationType) {
        // Unknown-fragrance mode for one bay, added to the back stack.
        val setupArgs = DeviceSetupArgs(deviceId, DeviceSetupMode.UNKNOWN_FRAGRANCE, bayType)
        replaceFragment(
            fragmentToShow = DeviceSetupFragment.newInstance(setupArgs),
            addToBackstack = true,
            animationType = animType,
        )
    }

}

/** Loads the diffuser list again by restarting the repository's data observation. */
private fun DeviceStateRepository.refreshDiffusers() {
    // Stop runs before start. leaveSetup and leaveReset call this so the diffuser list loads
    // again.
    stopDataObserver()
    startDataObserver()
}
