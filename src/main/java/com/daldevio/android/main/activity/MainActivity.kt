/*
 * Turns launch intents and calls from feature screens into navigation: it swaps fragments, shows
 * bottom sheets and dialogs, and starts other activities. Each launch or new intent yields a
 * PendingAction, read from an extra or inferred from the data URI, and showCurrentScreen builds
 * the root screen from it after checking sign-in state. The action is held in a field and saved in
 * instance state, so each later showCurrentScreen call routes by it again until finishOnboarding
 * clears it or the signed-out path drops a StartAuthAction. Play services are checked in onCreate
 * before any intent is handled.
 */
package com.daldevio.android.main.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.daldevio.android.main.fragment.MainFragment
import com.daldevio.android.main.fragment.PlayServicesUnavailableFragment
import com.daldevio.android.main.utility.ChangeScentAction
import com.daldevio.android.main.utility.OpenAlexaSkillSettingsAction
import com.daldevio.android.main.utility.PendingAction
import com.daldevio.android.main.utility.ShowDeviceOnboardingAction
import com.daldevio.android.main.utility.ShowTabAction
import com.daldevio.android.main.utility.StartAuthAction
import com.daldevio.android.settings.args.AccountFragmentArgs
import com.daldevio.android.settings.fragment.AccountFragment
import com.daldevio.android.settings.fragment.PermissionsFragment
import com.daldevio.android.settings.fragment.ReferFriendFragment
import com.daldevio.auth.common.AuthMainFragment
import com.daldevio.base.R
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.activity.VideoActivity
import com.daldevio.baseui.args.CustomDialogWithIconArgs
import com.daldevio.baseui.args.SimpleWebFragmentArgs
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.fragment.SimpleWebFragment
import com.daldevio.cardiffusercontrol.CarDiffuserControlFragment
import com.daldevio.cardiffuseronboarding.CarDiffuserOnBoardingFragment
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.devicecontrol.args.DeviceControlFragmentArgs
import com.daldevio.devicecontrol.fragment.DeviceControlFragment
import com.daldevio.devicesetup.args.DeviceSetupFragmentArgs
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import com.daldevio.devicesetup.fragment.DeviceSetupFragment
import com.daldevio.homeonboarding.homesetup.HomeSetupArgs
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupFragment
import com.daldevio.homeonboarding.regularsetup.entry.RegularSetupFragment
import com.daldevio.intro.fragment.IntroFragment
import com.daldevio.scheduling.intuitiveschedules.SchedulesMainFragment
import com.daldevio.scheduling.intuitiveschedules.SchedulesMainFragmentArgs
import com.daldevio.smarthome.alexa.AlexaSkillDestination
import com.daldevio.smarthome.alexa.AlexaSkillFragment
import com.daldevio.survey.activity.SurveyActivity
import com.daldevio.survey.entity.SurveyCustomVariable
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AlexaLinkParser
import unnamed.AnimationType
import unnamed.AppTheme
import unnamed.AuthNavigator
import unnamed.BaseLayouts
import unnamed.CarDiffuserNavigator
import com.daldevio.android.R.string as CarDiffuserStrings
import unnamed.DeviceControlNavigator
import unnamed.DeviceSetupNavigator
import unnamed.DiffuserSelectionViewModel
import unnamed.DiffuserTypeSelectionGridScreen
import unnamed.DiffuserTypeSelectionListScreen
import unnamed.HomeSetupNavigator
import unnamed.MainNavigator
import unnamed.SchedulesNavigator
import unnamed.SettingsNavigator
import com.daldevio.android.R.string as SettingsStrings
import unnamed.SmartHomeNavigator
import unnamed.SurveyNavigator
import unnamed.ToolbarIndicator
import unnamed.TrySchedulesDialog
import unnamed.WebContentNavigator
import unnamed.showComposeBottomSheet

/**
 * Implements many navigator interfaces at once, so feature screens call these methods without
 * knowing the concrete activity. Most methods end in BaseMainActivity.openFragment or a
 * supportFragmentManager call. The three device types PURA_4, PURA_PLUS and PURA_MINI are routed
 * to HomeSetupFragment in several methods, and other types go to the regular setup screens.
 */
internal class MainActivity : BaseMainActivity(),
    MainNavigator, AuthNavigator,
    SettingsNavigator, SurveyNavigator, WebContentNavigator, DeviceSetupNavigator, DeviceControlNavigator,
    SchedulesNavigator, CarDiffuserNavigator, HomeSetupNavigator, SmartHomeNavigator {

    /**
     * Koin-provided view model that is passed to both device type selection screens, so the grid
     * and list variants share one instance.
     */
    private val viewModel: DiffuserSelectionViewModel by viewModel()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(BaseLayouts.activity_base)
        // Play services are checked before anything else. When they are missing, the launch intent
        // and any saved action are ignored, and the fatal screen becomes the root without a back
        // stack entry.
        if (!isPlayServicesAvailable()) {
            // if play services unavailable show fatal error fragment
            openFragment(PlayServicesUnavailableFragment.newInstance(), addToBackStack = false)
        } else if (bundle == null) {
            // if null activity is created from fresh, otherwise restored
            handlePendingIntent(intent)
        } else {
            // handle when activity is destroyed and rebuild
            pendingAction = if (Build.VERSION.SDK_INT >= 33) {
                // On API 33 and newer the typed overload is used. The else branch uses the untyped
                // call with a safe cast, so a stored value of another type becomes null rather
                // than throwing.
                bundle.getParcelable(
                    EXTRA_PENDING_ACTION,
                    PendingAction::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable(EXTRA_PENDING_ACTION) as? PendingAction
            }
        }
    }

    /**
     * Runs when the activity is already running and receives a new intent. The new intent replaces
     * any earlier pending action, even when it carries none.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the one that first
        // started the activity.
        setIntent(intent)
        handlePendingIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the action, null included, so the restore branch in onCreate can read it back
        // after recreation.
        outState.putParcelable(EXTRA_PENDING_ACTION, pendingAction)
    }

    /**
     * showCurrentScreen clears this only for StartAuthAction when signed out, and finishOnboarding
     * clears it before rebuilding the root. Otherwise it stays set, so every later
     * showCurrentScreen call routes by it again.
     */
    private var pendingAction: PendingAction? = null

    /**
     * Only a non-null intent is handled, and a null one leaves the state and the screen unchanged.
     * The extra always takes priority. The data URI is examined only when the extra is missing or
     * not a PendingAction, and showCurrentScreen always runs afterwards. An intent with neither an
     * extra nor data sets the action to null, so the plain main screen is shown.
     */
    fun handlePendingIntent(intent: Intent?) {
        when {
            intent != null -> {
                // get pending action from intent
                pendingAction = if (Build.VERSION.SDK_INT >= 33) {
                    intent.extras?.getParcelable(
                        EXTRA_PENDING_ACTION,
                        PendingAction::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.extras?.getParcelable(EXTRA_PENDING_ACTION) as? PendingAction
                }

                // if no pending action built, try to interpret it from the intent data
                if (pendingAction == null) {
                    // URI checks run in a fixed order. A last path segment containing "setup" wins
                    // even when the URI is also a skill link. For example, a URI ending in
                    // "/device-setup" yields ShowDeviceOnboardingAction. Any URI that matches
                    // neither check is handed to ShowTabAction.fromUri.
                    intent.data?.let { uri ->
                        pendingAction = when {
                            uri.lastPathSegment?.contains("setup") == true ->
                                ShowDeviceOnboardingAction
                            AlexaLinkParser.isAlexaSkillLink(uri) -> OpenAlexaSkillSettingsAction(appLinkUri = uri)
                            else -> ShowTabAction.fromUri(uri)
                        }
                    }
                }

                showCurrentScreen()
            }
        }
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including states the user could still
     * resolve, such as an update being required.
     */
    fun isPlayServicesAvailable(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        return availability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }

    /**
     * Copies the field into a local so the is-checks below smart-cast it; a mutable property
     * cannot be smart-cast. Every branch replaces the root fragment without adding a back stack
     * entry. Sign-in is checked before the action, so a signed-out user always sees the auth
     * screen. Any action other than StartAuthAction is kept and routed the next time this runs. A
     * signed-in user with an action type not matched below gets no new screen.
     */
    fun showCurrentScreen() {
        val pendingAction = this.pendingAction

        when {
            !UserManager.isUserSignedIn() -> {
                // drop a pending auth action, the auth screen is shown anyway
                if (this.pendingAction is StartAuthAction) {
                    this.pendingAction = null
                }
                openFragment(AuthMainFragment.newInstance(), addToBackStack = false)
            }
            pendingAction == null -> {
                openFragment(MainFragment.newInstance(), addToBackStack = false)
            }
            pendingAction is StartAuthAction -> {
                openFragment(AuthMainFragment.newInstance(), addToBackStack = false)
            }
            // The main screen becomes the root first, and the scent setup is then pushed onto the
            // back stack, so going back returns to the main screen.
            pendingAction is ChangeScentAction -> {
                openFragment(MainFragment.newInstance(), addToBackStack = false)
                openChangeScentSetup(
                    pendingAction.deviceId,
                    pendingAction.bayType,
                    AnimationType.ANIM_SLIDE_HORIZONTAL
                )
            }
            // Same two-step pattern: the main screen is the root, then the device type selection
            // sheet opens over it.
            pendingAction is ShowDeviceOnboardingAction -> {
                openFragment(MainFragment.newInstance(), addToBackStack = false)
                openDeviceSetUpTypeSelection()
            }
            pendingAction is ShowTabAction -> {
                // Only tabs 0 to 5 are passed through, and any other value falls back to the first
                // tab. For example, tab 3 stays 3, while tab 7 or -1 becomes 0. The payload is
                // passed on unchanged.
                val tabIndex = if (pendingAction.tab in 0 until 6) pendingAction.tab else 0
                openFragment(
                    MainFragment.newInstance(tab = tabIndex, payload = pendingAction.payload),
                    addToBackStack = false
                )
            }
            // Any open dialog is closed before the root is replaced. The skill screen is then
            // pushed over tab 4, so going back from it lands on that tab.
            pendingAction is OpenAlexaSkillSettingsAction -> {
                dismissCurrentDialog()
                openFragment(MainFragment.newInstance(tab = 4), addToBackStack = false)
                openAlexaSkill(pendingAction.appLinkUri)
            }
        }

    }

    override fun onDismiss() {
        dismissCurrentDialog()
    }

    override fun closeSetup() {
        dismissCurrentDialog()
    }

    /**
     * With a request code the survey starts for a result delivered to onActivityResult, and
     * without one it is fire-and-forget.
     */
    override fun openSurvey(surveyHash: String, requestCode: Int?, customVariables: List<SurveyCustomVariable>?) {
        val surveyIntent = buildSurveyIntent(surveyHash, customVariables)
        if (requestCode != null) {
            startActivityForResult(surveyIntent, requestCode)
        } else {
            startActivity(surveyIntent)
        }
    }

    /**
     * toMutableList copies the caller's list, so the caller's list is not modified. The user's
     * full name and email are always appended, even if entries with the same names were passed in,
     * which then appear twice. The values are read from the user state at the time of the call.
     */
    private fun buildSurveyIntent(surveyHash: String, customVariables: List<SurveyCustomVariable>?): Intent {
        val userEntity = mainViewModel.userState.value

        val cv = customVariables?.toMutableList() ?: mutableListOf()
        cv.add(SurveyCustomVariable("full_name", userEntity.fullName))
        cv.add(SurveyCustomVariable("email", userEntity.email))

        return SurveyActivity.newIntent(this, surveyHash, cv)
    }

    /**
     * Help and legal pages all reuse SimpleWebFragment and differ only in the URL, the title and
     * the close indicator. Contact us and terms use a back indicator, while the FAQ, offline help
     * and website pages use a discard indicator.
     */
    override fun openContactUs(articleUrl: String, animationType: AnimationType) {
        openFragment(
            fragment = SimpleWebFragment.newInstance(SimpleWebFragmentArgs(
                articleUrl = articleUrl,
                title = getString(SettingsStrings.title_contact_us),
                closeType = ToolbarIndicator.INDICATOR_BACK
            )),
            addToBackStack = true,
            animationType = animationType
        )
    }

    /**
     * The URL is read from remote feature flags at the time of the call, not cached here.
     */
    override fun openTermsOfService() {
        openFragment(
            fragment = SimpleWebFragment.newInstance(SimpleWebFragmentArgs(
                articleUrl = FeatureFlags.Remote.helpArticleUrls.termsOfService,
                title = getString(SettingsStrings.terms_of_service_title),
                closeType = ToolbarIndicator.INDICATOR_BACK
            )),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun openFaq(articleUrl: String, animationType: AnimationType) {
        openFragment(
            fragment = SimpleWebFragment.newInstance(SimpleWebFragmentArgs(
                articleUrl = articleUrl,
                title = getString(SettingsStrings.title_faq),
                closeType = ToolbarIndicator.INDICATOR_DISCARD
            )),
            addToBackStack = true,
            animationType = animationType
        )
    }

    override fun openOfflineHelp() {
        openFragment(
            fragment = SimpleWebFragment.newInstance(SimpleWebFragmentArgs(
                articleUrl = FeatureFlags.Remote.helpArticleUrls.wallDeviceOffline,
                title = getString(SettingsStrings.title_faq),
                closeType = ToolbarIndicator.INDICATOR_DISCARD
            )),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_VERTICAL
        )
    }

    override fun openWebsite() {
        // A null title is passed here, unlike the other web pages, which all pass a string
        // resource.
        openFragment(
            fragment = SimpleWebFragment.newInstance(SimpleWebFragmentArgs(
                articleUrl = "https://www.brand.example",
                title = null,
                closeType = ToolbarIndicator.INDICATOR_DISCARD
            )),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_VERTICAL
        )
    }

    override fun openPermissions() {
        openFragment(
            PermissionsFragment.newInstance(),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Uses positional arguments, so their meaning follows the parameter order of openFragment in
     * BaseMainActivity.
     */
    override fun openAccount(email: String) {
        openFragment(
            AccountFragment.newInstance(AccountFragmentArgs(email)),
            true,
            false,
            AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * A single slide fades in, and the full intro slides in horizontally.
     */
    override fun openIntro(oneSliderOnly: Boolean) {
        openFragment(
            IntroFragment.newInstance(),
            true,
            false,
            if (oneSliderOnly) AnimationType.ANIM_FADE_IN else AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun openReferFriend(email: String, name: String?, avatarUrl: String?) {
        openFragment(
            ReferFriendFragment.newInstance(email, name, avatarUrl),
            true,
            false,
            AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun openVideo(videoUrl: String) {
        startActivity(VideoActivity.newIntent(this, videoUrl))
    }

    /**
     * The URL is percent-decoded before parsing. For example, "a%20b" becomes "a b", so an
     * already-encoded link is not encoded twice. The result comes back through onActivityResult
     * with the given request code.
     */
    override fun openUrlForResult(url: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(url)))
        startActivityForResult(intent, requestCode)
    }

    /**
     * A remote flag chooses between a grid and a list layout. Both receive the same callbacks and
     * the shared view model, so only the layout differs. Three device types open home setup
     * onboarding, the arranged diffuser opens regular setup, and the car option opens car diffuser
     * onboarding with the type the screen passes back.
     */
    override fun openDeviceSetUpTypeSelection() {
        showComposeBottomSheet(this) { onCloseButtonClicked ->
            if (FeatureFlags.Remote.isDiffuserTypeSelectionGridView()) {
                DiffuserTypeSelectionGridScreen(
                    onCloseButtonClicked = onCloseButtonClicked,
                    onArrangedDiffuserClick = this::openV3DiffuserOnboarding,
                    onPuraCarClick = this::openCarDiffuserOnboarding,
                    onPura4Click = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_4) },
                    onPuraPlusClick = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_PLUS) },
                    onPuraMiniClick = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_MINI) },
                    viewModel = viewModel
                )
            } else {
                DiffuserTypeSelectionListScreen(
                    onCloseButtonClicked = onCloseButtonClicked,
                    onArrangedDiffuserClick = this::openV3DiffuserOnboarding,
                    onPuraCarClick = this::openCarDiffuserOnboarding,
                    onPura4Click = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_4) },
                    onPuraPlusClick = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_PLUS) },
                    onPuraMiniClick = { openHomeSetupOnboarding(DeviceTypeEnum.PURA_MINI) },
                    viewModel = viewModel
                )
            }
        }
    }

    /**
     * The car onboarding flow ends here: the current dialog is closed, then the control screen for
     * the onboarded diffuser opens.
     */
    override fun onDeviceOnboarded(onboardedDiffuserMacAddress: String, indoorModel: Boolean) {
        dismissCurrentDialog()
        openCarDiffuserControl(onboardedDiffuserMacAddress, indoorModel)
    }

    override fun dismissFlow() {
        dismissCurrentDialog()
    }

    override fun popBackStack() {
        supportFragmentManager.g1()
    }

    /**
     * Closes the selection dialog before starting onboarding for the chosen type, so the dialog
     * does not stay over the new screen.
     */
    override fun onDiffuserTypeSelected(deviceType: DeviceTypeEnum) {
        dismissCurrentDialog()
        openCarDiffuserOnboarding(deviceType)
    }

    private fun openCarDiffuserOnboarding(deviceTypeEnum: DeviceTypeEnum) {
        openFragment(
            fragment = CarDiffuserOnBoardingFragment.newInstance(deviceTypeEnum),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    private fun openV3DiffuserOnboarding() {
        openFragment(
            fragment = RegularSetupFragment.newInstance(),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Home-type devices get the change-Wi-Fi flow of home setup, together with a splash intent it
     * can relaunch. Every other type reopens regular setup in onboarding mode for that device.
     */
    override fun openSetupForDevice(deviceId: String, deviceTypeEnum: DeviceTypeEnum) {
        when (deviceTypeEnum) {
            DeviceTypeEnum.PURA_4, DeviceTypeEnum.PURA_PLUS, DeviceTypeEnum.PURA_MINI -> {
                openFragment(
                    HomeSetupFragment.newInstance(HomeSetupArgs(
                        splashIntentToRelaunch = createSplashIntent(),
                        flow = HomeSetupFlow.ChangeWifi(diffuserId = deviceId, diffuserType = deviceTypeEnum)
                    )),
                    animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
                )
            }
            else -> {
                openFragment(
                    fragment = RegularSetupFragment.newInstance(deviceId = deviceId, onboardingSetup = true),
                    animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
                )
            }
        }
    }

    override fun popBackToDeviceSetup() {
        supportFragmentManager.i1(DeviceSetupFragment::class.java.simpleName, 0)
    }

    override fun popToAlexaSkill() {
        supportFragmentManager.i1(AlexaSkillFragment::class.java.simpleName, 1)
    }

    override fun popToRegularSetup() {
        supportFragmentManager.i1(RegularSetupFragment::class.java.simpleName, 1)
    }

    override fun openAlexaSkill(appLinkUri: Uri?) {
        openFragment(
            fragment = AlexaSkillFragment.newInstance(AlexaSkillDestination.AlexaSkillArgs(appLinkUri = appLinkUri)),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun onSchedulesOnboardingDone() {
        // last() throws when the manager holds no fragments, so this must only be called while at
        // least one fragment is attached. The result is posted from the newest fragment, so a
        // listener registered on this fragment manager under the same key receives the flag set to
        // true.
        val fragment = supportFragmentManager.fragments.last()
        fragment.setFragmentResult(
            "com.daldevio.android.key.onboarding_schedules_flag",
            bundleOf("com.daldevio.android.key.bundle_onboarding_schedules_flag" to true)
        )
        supportFragmentManager.i1(SchedulesMainFragment::class.java.simpleName, 1)
    }

    override fun openSchedulesForDevice(
        deviceId: String,
        preselectedBayType: DeviceBayType,
        fromOnboarding: Boolean
    ) {
        // Passes the extra positional flag as true and forwards fromOnboarding. openSchedules, by
        // contrast, sets only the device and bay type.
        openFragment(
            fragment = SchedulesMainFragment.newInstance(SchedulesMainFragmentArgs(
                deviceId,
                preselectedBayType,
                true,
                fromOnboarding
            )),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun openSchedules(
        deviceId: String,
        preselectedBayType: DeviceBayType,
        animType: AnimationType
    ) {
        openFragment(
            fragment = SchedulesMainFragment.newInstance(SchedulesMainFragmentArgs(
                diffuserId = deviceId,
                preselectedBayType = preselectedBayType
            )),
            addToBackStack = true,
            animationType = animType
        )
    }

    override fun popToSchedules() {
        supportFragmentManager.i1(SchedulesMainFragment::class.java.simpleName, 1)
    }

    /**
     * Both actions close the sheet first. The contact action then opens schedules for the given
     * device with a vertical slide. The learn-more action runs the caller's callback instead of
     * navigating.
     */
    override fun openTrySchedulesDialog(firstDeviceId: String, onCloseAction: () -> Unit) {
        showComposeBottomSheet(this) { onCloseClick ->
            AppTheme {
                TrySchedulesDialog(
                    contactAction = {
                        onCloseClick()
                        openSchedules(firstDeviceId, animType = AnimationType.ANIM_SLIDE_VERTICAL)
                    },
                    learnMoreAction = {
                        onCloseClick()
                        onCloseAction()
                    }
                )
            }
        }
    }

    override fun popToDiffuserHome() {

    }

    /**
     * Pushed onto the back stack, so going back returns to the screen that requested the scent
     * change. openUnknownFragranceSetup below differs only in the setup type.
     */
    override fun openChangeScentSetup(
        deviceId: String,
        bayType: DeviceBayType,
        animType: AnimationType
    ) {
        val args = DeviceSetupFragmentArgs(
            diffuserId = deviceId,
            setupType = DeviceSetupTypeEnum.CHANGE_FRAGRANCE,
            bayType = bayType
        )
        openFragment(
            fragment = DeviceSetupFragment.newInstance(args),
            animationType = animType,
            addToBackStack = true
        )
    }

    override fun openUnknownFragranceSetup(
        deviceId: String,
        bayType: DeviceBayType,
        animType: AnimationType
    ) {
        val args = DeviceSetupFragmentArgs(
            diffuserId = deviceId,
            setupType = DeviceSetupTypeEnum.UNKNOWN_FRAGRANCE,
            bayType = bayType
        )
        openFragment(
            fragment = DeviceSetupFragment.newInstance(args),
            animationType = animType,
            addToBackStack = true
        )
    }

    override fun openDeviceSetupOnboarding(deviceId: String, deviceTypeEnum: DeviceTypeEnum) {
        openFragment(
            fragment = DeviceSetupFragment.newInstance(DeviceSetupFragmentArgs(
                diffuserId = deviceId,
                setupType = DeviceSetupTypeEnum.ONBOARDING_SETUP
            )),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Same as openDeviceSetupOnboarding, except that timeMs is passed through as the setup's
     * flowId.
     */
    override fun openDeviceSetupOnboardingWithTime(
        deviceId: String,
        deviceTypeEnum: DeviceTypeEnum,
        timeMs: Long
    ) {
        openFragment(
            fragment = DeviceSetupFragment.newInstance(DeviceSetupFragmentArgs(
                diffuserId = deviceId,
                setupType = DeviceSetupTypeEnum.ONBOARDING_SETUP,
                flowId = timeMs
            )),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun openDeviceControl(deviceId: String, bayType: DeviceBayType) {
        // Skips opening when a fragment tagged with DeviceControlFragment's simple name already
        // exists, so repeated calls do not stack a second control screen.
        if (supportFragmentManager.findFragmentByTag(DeviceControlFragment::class.java.simpleName) == null) {
            openFragment(
                fragment = DeviceControlFragment.newInstance(DeviceControlFragmentArgs(
                    deviceId = deviceId,
                    preselectedBayType = bayType
                )),
                animationType = AnimationType.ANIM_SLIDE_VERTICAL
            )
        }
    }

    override fun openDeviceOverview(deviceId: String, bayType: DeviceBayType, animationType: AnimationType) {
        openFragment(
            fragment = DeviceSetupFragment.newInstance(DeviceSetupFragmentArgs(
                diffuserId = deviceId,
                setupType = DeviceSetupTypeEnum.OVERVIEW,
                bayType = bayType
            )),
            animationType = animationType
        )
    }

    /**
     * Home-type devices get the reset flow of home setup. Other types open regular setup with only
     * the device id, without the onboardingSetup flag that openSetupForDevice sets.
     */
    override fun openDeviceReset(deviceId: String, deviceTypeEnum: DeviceTypeEnum) {
        when (deviceTypeEnum) {
            DeviceTypeEnum.PURA_4, DeviceTypeEnum.PURA_PLUS, DeviceTypeEnum.PURA_MINI -> {
                openFragment(
                    HomeSetupFragment.newInstance(HomeSetupArgs(
                        splashIntentToRelaunch = createSplashIntent(),
                        flow = HomeSetupFlow.DiffuserReset(diffuserId = deviceId, diffuserType = deviceTypeEnum)
                    )),
                    animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
                )
            }
            else -> {
                openFragment(
                    RegularSetupFragment.newInstance(deviceId = deviceId),
                    animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
                )
            }
        }
    }

    private fun openHomeSetupOnboarding(diffuserType: DeviceTypeEnum) {
        openFragment(
            fragment = HomeSetupFragment.newInstance(HomeSetupArgs(
                splashIntentToRelaunch = createSplashIntent(),
                flow = HomeSetupFlow.Onboarding(diffuserType = diffuserType)
            )),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Built from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed to start
     * it outside an activity context. The MAIN action and LAUNCHER category match a start from the
     * launcher. Home setup receives it as splashIntentToRelaunch.
     */
    override fun createSplashIntent(): Intent =
        Intent(applicationContext, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }

    override fun finishOnboarding() {
        // The back stack is cleared and any dialog closed before the root is rebuilt. The
        // pending action has been handled, so it is cleared and the main screen is shown.
        clearBackStack()
        dismissCurrentDialog()
        pendingAction = null
        showCurrentScreen()
    }

    /**
     * Onboarding steps only close the current dialog, while other setups act on the fragment
     * manager at the device setup entry instead.
     */
    override fun onSetupStep(onboarding: Boolean) {
        if (onboarding) {
            dismissCurrentDialog()
        } else {
            supportFragmentManager.i1(DeviceSetupFragment::class.java.simpleName, 0)
        }
    }

    override fun openCarDiffuserControl(onboardedDiffuserMacAddress: String, indoorModel: Boolean) {
        openFragment(
            fragment = CarDiffuserControlFragment.newInstance(
                diffuserMac = onboardedDiffuserMacAddress,
                indoorModel = indoorModel
            ),
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * The completion dialog appears only when navigateToControl is true, and it is posted on the
     * main looper 300 ms after the current dialog is dismissed.
     */
    override fun onDiffuserSetupFinished(navigateToControl: Boolean) {
        dismissCurrentDialog()
        if (navigateToControl) {
            // show the completion dialog after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                showDiffuserSetupCompleteDialog()
            }, 300)
        }
    }

    private fun showDiffuserSetupCompleteDialog() {
        val dialog = CustomDialogWithIcon.newInstance(
            CustomDialogWithIconArgs(
                title = getString(CarDiffuserStrings.dialog_diffuser_setup_complete_title),
                text = getString(CarDiffuserStrings.dialog_diffuser_setup_complete_message),
                btnOutlinedText = getString(R.string.global_got_it)
            )
        )
        // Uses the class's simple name as the dialog tag.
        dialog.show(supportFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    companion object {
        private const val EXTRA_PENDING_ACTION = "com.daldevio.android.extra.pending_action"

        /**
         * The clearTopAndNewTask flag actually sets CLEAR_TASK together with NEW_TASK, which
         * finishes every activity in the existing task and makes this the new root. The action
         * extra is always written, null included. handlePendingIntent reads it back, and a null
         * value there leads to the data URI check or the plain main screen.
         */
        fun createIntent(
            context: Context,
            clearTopAndNewTask: Boolean = false,
            pendingAction: PendingAction? = null
        ): Intent =
            Intent(context, MainActivity::class.java).apply {
                if (clearTopAndNewTask) {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                putExtra(EXTRA_PENDING_ACTION, pendingAction)
            }

    }
}
