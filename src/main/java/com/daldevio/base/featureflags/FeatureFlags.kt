/*
 * Wraps a feature-flag client so the rest of the app reads typed settings, where every boolean,
 * number, string and JSON flag has a hard-coded fallback for when it is unset or cannot be parsed.
 * FeatureFlags keeps the signed-in identity and passes it to the client through setupUser, and
 * both setCustomParameter and logoutUser depend on that cached identity. Local holds build-time
 * constants, and Remote holds the remote keys and their accessors. Remote accessors come in four
 * kinds: getters that reread the client on every access, lazy values read once, private values
 * captured when Remote is first initialised, and Flows built with observeFeatureFlag.
 * loadLaunchDarklyFlagValues is the startup path: it identifies the user, waits for the discover
 * status and then calls back.
 */
package com.daldevio.base.featureflags

import com.google.gson.Gson
import com.launchdarkly.sdk.LDValue
import com.daldevio.base.entities.AppRatingConfig
import com.daldevio.base.entities.AutoConnectScanIntervals
import com.daldevio.base.entities.BadgeData
import com.daldevio.base.entities.CategorizedHelpArticleUrls
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeDetails
import com.daldevio.base.entities.DiffuserTypeList
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.DiscoverStatusEnum
import com.daldevio.base.entities.DynamicExperimentSurveyEntity
import com.daldevio.base.entities.ECommerceWebViewsConfig
import com.daldevio.base.entities.FragranceDataSourceEnum
import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.base.entities.InAppType
import com.daldevio.base.entities.LDCustomParameter
import com.daldevio.base.entities.MarketingNotificationsSdkVariation
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.entities.OnboardingBleConfig
import com.daldevio.base.entities.OnboardingConfigData
import com.daldevio.base.entities.PushNotificationType
import com.daldevio.base.entities.ScheduleCreationInOnboardingConfig
import com.daldevio.base.entities.SchedulesIntro
import com.daldevio.base.entities.VersionSpecificOnboardingConfig
import com.daldevio.base.entities.WebViewAuthStrategy
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.base.utility.CONFIG_REST_BASE_URL_V4
import com.daldevio.base.utility.CONFIG_WEBSOCKET_URL
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.UserManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlin.time.Duration.Companion.seconds

/**
 * A Koin-aware singleton. The three user fields are its only mutable identity state; setupUser
 * writes them and logoutUser clears them.
 */
object FeatureFlags : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so Koin must be started before any accessor here
     * runs, including the initializers of Remote's stored properties.
     */
    private val ldClient: LaunchDarkly by inject()
    /**
     * Cached so that setCustomParameter can rebuild the user without the caller passing the
     * identity again; null means no user is set.
     */
    private var userUid: String? = null
    private var userEmail: String? = null
    private var userName: String? = null

    /**
     * Reads JSON flags into the kotlinx-serializable entities; keys the app does not know are skipped.
     */
    private val flagJson = Json { ignoreUnknownKeys = true }

    /**
     * The fallback used by parseDiffuserTypesList when the flag is missing, empty or unparsable.
     * The order is kept as written: the badged wall V4 entry first, then car, then wall.
     */
    private val defaultDiffuserTypeList = DiffuserTypeList(
        listOf(
            DiffuserTypeDetails(
                diffuserType = DiffuserType.WALL_V4,
                diffuserTypeName = "Acme 4",
                isEnabled = true,
                badgeData = BadgeData("New", "#FF3A8AE1"),
            ),
            DiffuserTypeDetails(
                diffuserType = DiffuserType.CAR,
                diffuserTypeName = "Acme Car",
                isEnabled = true,
            ),
            DiffuserTypeDetails(
                diffuserType = DiffuserType.WALL,
                diffuserTypeName = "Acme 3",
                isEnabled = true,
            ),
        ),
    )

    /**
     * Clears the cached identity before telling the client. After this, setCustomParameter throws
     * until setupUser runs again.
     */
    fun logoutUser() {
        userUid = null
        userEmail = null
        userName = null
        ldClient.logoutUser()
    }

    /**
     * These are compile-time switches, so changing one needs a rebuild, and no remote value can
     * override them.
     */
    @Suppress("BooleanPropertyNaming")
    object Local {
        const val areLogsEnabled = false
        const val isCrashlyticsEnabled = true

        const val isStrictModeEnabledForThreadsAndVMPolicies = false
        const val hasComposePlayground = false

        const val authUniversalIdFlowEnabled = false
    }

    /**
     * Properties here that have an initializer instead of a getter are evaluated once, in
     * declaration order, when Remote is first touched. They keep whatever value the client had at
     * that moment.
     */
    object Remote {

        /**
         * Each key must match the key defined on the flag service exactly, character for
         * character, or the accessor silently returns its fallback.
         */
        private const val FF_ONBOARDING_SURVEY = "onboarding-survey"
        private const val FF_MOBILE_API = "mobile-api"
        private const val FF_FRAGRANCE_SWAP_SURVEY_ENABLED = "fragrance-swap-survey"
        private const val FF_TIMER_ENABLED = "timer"
        private const val FF_USE_DEFAULT_UA_WITH_APP_INFO = "use-default-ua-with-app-info"
        private const val FF_DEVELOPER_OPTIONS = "developer-options"
        private const val FF_USE_API_AS_FRAGRANCE_DATA_SOURCE = "use-api-as-fragrance-data-source"
        private const val FF_NOTIFICATION_CENTER = "notification-center"
        private const val FF_SHOW_EU_TIMEZONE = "eu-timezone"
        private const val FF_PRINT_ANALYTICS = "print-analytics-to-screen"
        private const val FF_DEVICE_SETUP_VIDEO_URL = "device-setup-video-url"
        private const val FF_COMPOSE_PERMISSIONS_SCREEN = "compose-permissions-screen"
        private const val FF_USE_V4_ONBOARDING_FlOW_FOR_V2V3 = "use_v4_onboarding_for_v2v3_diffusers"
        private const val FF_DESCENDING_FRAGRANCE_INTENSITY_ORDER = "descending-fragrance-intensity-order"
        private const val FF_AUTO_PAIRING = "auto-pairing"
        private const val FF_HELP_ARTICLE_URLS = "help-articles-urls"
        private const val FF_AUTO_CONNECT_SCAN_INTERVALS = "auto-connect-scan-intervals"
        private const val FF_IS_DIFFUSER_TYPE_SELECTION_GRID_VIEW = "is-diffuser-type-selection-grid-view"
        private const val FF_DIFFUSER_SELECTION_TYPES_LIST = "diffuser-selection-types-list"
        private const val FF_TAB_BAR_SEQUENCE = "tab-bar-sequence"
        private const val FF_IN_APP_UPDATE = "in-app-update"
        private const val FF_SNOOZE_NOTIFICATION = "snooze-notification-enabled"
        private const val FF_LOW_FRAGRANCE_EXPERIMENT = "low-fragrance-experiment"
        private const val FF_WEARING_TIME_THRESHOLD = "wearing-time-threshold"
        private const val FF_AWAY_MODE_EVENT_NOTIFICATION = "away-mode-event-notification"
        private const val FF_NEW_AWAY_MODE = "new-away-mode-enabled"
        private const val FF_NEW_EMPTY_DIFFUSERS_LANDING_PAGE = "new-diffusers-landing-page"
        private const val FF_MARKETING_NOTIFICATIONS_SDK_CONFIGURATION = "marketing-service-configuration"
        private const val FF_EMPTY_BAY_IN_SCHEDULES = "empty-bay-in-schedules"
        private const val FF_SCHEDULES_CREATION_IN_ONBOARDING = "schedules-creation-flow-in-onboarding"
        private const val REFERRAL_POINT_DIVISOR = "referral-points-divisor"
        private const val FF_DISCOVER_FEATURE_ENUM = "android-discover-feature-enum"
        private const val FF_DATADOG_LOGGING = "datadog-logging"
        private const val FF_DATADOG_SAMPLE_RATE = "datadog-sample-rate"
        private const val FF_FIX_MY_DIFFUSER = "fix-my-diffuser"
        private const val FF_DELIVERIES_DEFAULT_URL = "deliveries-default-url"
        private const val FF_DISCOVER_FEATURE_CDN_URL = "discover-feature-cdn-url"
        private const val FF_PERFORMANCE_MONITORING = "performance-monitoring"
        private const val FF_DATA_SALE_OPT_OUT_URL = "ccpa-data-sale-opt-out-url"
        private const val FF_DATA_SALE_OPT_OUT_WEBVIEW = "data-sale-opt-out-webview"
        private const val FF_USE_WRITE_ONLY_TO_SET_CAR_COMMANDS = "use-write-only-to-set-car-commands"
        private const val FF_DATADOG_TRACE_HOSTS = "datadog-trace-hosts"
        private const val FF_CAR_PRO_BATTERY_PERCENTAGE = "car-pro-battery-percentage"
        private const val FF_ENABLE_FUE_M3_CHANGES = "enable-fue-m3-changes"
        private const val FF_ENABLE_BOTTOM_NAV_BAR_VISIBILITY_CHANGE = "enable-bottom-nav-bar-visibility-change"
        private const val FF_MARKETPLACE_DEFAULT_URL = "marketplace-default-url"
        private const val FF_LINK_TO_ALEXA_OPTION = "link-to-alexa-option"
        private const val FF_OTA_OBSERVATION_TIMEOUT = "ota-observation-timeout"
        private const val FF_WEB_SOCKET_URL = "web-socket-url"
        private const val FF_APP_RATING_CONFIG = "app-rating-config"
        private const val FF_ONBOARDING_CONFIG_MINI = "onboarding-config-pura-mini"
        private const val FF_ONBOARDING_CONFIG_PLUS = "onboarding-config-pura-plus"
        private const val FF_ONBOARDING_CONFIG_WALL = "onboarding-config-pura-wall"
        private const val FF_IMMERSIVE_EXPERIENCE = "immersive-experience"
        private const val FF_GESTURE_HAPTICS_SCHEDULE = "gesture-haptics-schedule"
        private const val FF_SCHEDULES_VERSION_2 = "schedules-version-2"
        private const val FF_SCHEDULES_VERSION_2_M2 = "schedules-version-2-m2"
        private const val FF_SCHEDULES_VERSION_2_M3 = "schedules-version-2-m3"
        private const val FF_NEW_SCHEDULES_2_ONBOARDING = "new-schedules-2-onboarding"
        private const val FF_AUTO_ALTERNATE_FRAGRANCES = "auto-alternate-fragrances"
        private const val FF_RESET_PASSWORD_REDESIGN = "reset-password-redesign"
        private const val FF_VERIFY_EMAIL_REDESIGN = "verify-email-redesign"
        private const val FF_PERCENTAGE_REMAINING_RUDIMENTARY = "percentage-remaining-rudimentary"
        private const val FF_NEW_NAVIGATION_WITH_MY_PROFILE = "new-navigation-with-my-profile"
        private const val FF_NATIVE_SUBS = "native-subs"
        private const val FF_HOME_ONBOARDING_REFRESH = "home-onboarding-refresh"
        private const val FF_CAR_ONBOARDING_REFRESH = "car-onboarding-refresh"
        private const val FF_FRAGRANCE_REPLACEMENT_EDUCATION_SHEET_ONBOARDING = "fragrance-replacement-education-sheet-onboarding"
        private const val FF_SHARING_FRAGRANCE = "sharing-fragrance"
        private const val FF_EASY_REPLENISH = "easy-replenish"
        private const val FF_UNKNOWN_FRAGRANCE_FLOW = "unknown-fragrance-flow"
        private const val FF_NOTIFICATIONS_SETTINGS_BANNER = "notifications-settings-banner"
        private const val FF_HOME_DIFFUSERS_WEB_SOCKET_BY_ID = "home-diffusers-web-socket-by-id"
        private const val FF_KOOG_MVI_USE_CASES = "koog-mvi-use-cases"
        private const val FF_REFER_FRIEND_IN_COMPOSE = "refer-friend-in-compose"
        private const val FF_FRAGRANCE_RUNTIME = "fragrance-runtime"
        private const val FF_MINI_DIFFUSER_COMPANION = "mini-diffuser-companion"
        private const val FF_MINI_DIFFUSER_TIMER_DURATION = "mini-diffuser-timer-duration"
        private const val FF_ROOM_PROFILE = "room-profile"
        private const val FF_PURA_5_ONBOARDING = "pura-5-onboarding"
        private const val FF_ORDER_HISTORY = "order-history"
        private const val FF_DYNAMIC_EXPERIMENT_TRIGGER = "dynamic-experiment-trigger"
        private const val FF_DELETE_ACCOUNT_V3_ENDPOINT = "delete-account-v3-endpoint"
        private const val FF_CAR_FRAGRANCE_DATA_UPDATE_INTERVAL = "car-fragrance-data-update-interval"
        private const val FF_FIRST_DIFFUSION_DURATION = "first-diffusion-duration"
        private const val FF_GETTING_STARTED_WITH_PURA_FEATURE_CDN_URL = "getting-started-with-pura-feature-cdn-url"
        private const val FF_SCHEDULES_INTRO = "schedules-intro"
        private const val FF_ECOMMERCE_WEB_VIEWS_CONFIG = "ecommerce-web-views-config"
        private const val FF_EXPERIMENT_SURVEYS = "experiment-surveys"
        private const val FF_DEFAULT_TAB = "default-tab"

        /**
         * Reread on every access; an unset flag gives 40.
         */
        val referralPointsDivisor: Int
            get() = ldClient.intVariation(REFERRAL_POINT_DIVISOR, 40)

        /**
         * Each of the three onboarding getters reparses its flag on every read, so a changed flag
         * value is picked up on the next access.
         */
        val onboardingConfigPlus: OnboardingConfigData
            get() = getOnboardingConfigFor(FF_ONBOARDING_CONFIG_PLUS, OnboardingBleConfig.DEFAULT_PLUS)

        val onboardingConfigWall: OnboardingConfigData
            get() = getOnboardingConfigFor(FF_ONBOARDING_CONFIG_WALL, OnboardingBleConfig.DEFAULT_WALL)

        val onboardingConfigMini: OnboardingConfigData
            get() = getOnboardingConfigFor(FF_ONBOARDING_CONFIG_MINI, OnboardingBleConfig.DEFAULT_MINI)

        /**
         * Expects a JSON object whose keys are either "default" or raw diffuser versions, each
         * mapping to an object with a boolean encryption and a string provisioning. For example,
         * {"default":{"encryption":true,"provisioning":"app"}} gives a default with both
         * encryption and provisioning on, and no version-specific entries.
         */
        private fun getOnboardingConfigFor(flag: String, default: OnboardingBleConfig): OnboardingConfigData {
            // with makes the flag key `this`, which serves both as the lookup key below and as the
            // name in the error log.
            with(flag) {
                // A JSON null, which includes the fallback itself, is dropped here, so an unset
                // flag goes straight to the caller's default.
                val jsonObject = ldClient.jsonValueVariation(this, LDValue.ofNull())?.takeIf { !it.isNull }
                if (jsonObject != null) {
                    return try {
                        val jsonKeys = jsonObject.keys()

                        // Starts as the caller's default and is replaced only if the flag contains
                        // a "default" key.
                        var defaultConfig = default
                        val versionSpecificConfigs = mutableListOf<VersionSpecificOnboardingConfig>()

                        jsonKeys.forEach { jsonKey ->
                            // Do a bit of parsing to make things easy upstream.
                            val currentJsonObject = jsonObject.get(jsonKey)
                            // Provisioning counts as enabled only for the exact string "app"; any
                            // other string or a missing key gives false.
                            val config = OnboardingBleConfig(
                                isEncryptionEnabled = currentJsonObject.get("encryption").booleanValue(),
                                isProvisioningEnabled = currentJsonObject.get("provisioning").stringValue() == "app"
                            )
                            // Keys that DiffuserVersion.fromRawVersion cannot map return null and
                            // are skipped without a log.
                            when (jsonKey) {
                                "default" -> defaultConfig = config
                                else -> DiffuserVersion.fromRawVersion(jsonKey)?.let {
                                    versionSpecificConfigs.add(
                                        VersionSpecificOnboardingConfig(
                                            version = it,
                                            config = config
                                        )
                                    )
                                }
                            }
                        }

                        // The version list holds only recognised keys, so an object with just a
                        // "default" key gives an empty list.
                        OnboardingConfigData(default = defaultConfig, versionSpecificConfigs = versionSpecificConfigs)
                    } catch (e: Exception) {
                        Timber.e(Domain.BASE, "FeatureFlags", "Error while parsing onboarding config for $this", e)
                        // Any exception during the walk, such as an entry that is not an object,
                        // discards the partial result and keeps only the caller's default.
                        OnboardingConfigData(default = default)
                    }
                }

                // Reached only when the flag is unset or JSON null.
                return OnboardingConfigData(default = default)
            }
        }

        /**
         * The startup path. It sets the signed-in user on the client, waits for the discover flag
         * to leave its loading status, records that status and calls onFinish. The whole wait is
         * bounded to 10 seconds.
         */
        fun loadLaunchDarklyFlagValues(
            taskManager: TaskManager,
            onFinish: () -> Unit,
        ) {
            // The work runs in the coroutine that taskManager launches; onFinish is the only
            // signal back to the caller.
            taskManager.launch {
                val result = withTimeoutOrNull(10.seconds) {
                    // runCatching swallows any failure to read or set the user, so startup carries
                    // on with whatever user the client already has.
                    runCatching {
                        if (UserManager.isUserSignedIn()) {
                            setupUser(UserManager.getUserIdOrError(), UserManager.getUserEmail() ?: "")
                        }
                    }

                    // Gives the client one second after setupUser before the discover value is
                    // observed.
                    delay(1.seconds)
                    // collectLatest returns only if the flow completes. Each status other than
                    // LOADING updates the cached discover value and calls onFinish.
                    observeDiscoverEnabledValue.flowOn(LocalDispatchers.IO).collectLatest { status ->
                        val isValidStatus = status != DiscoverStatusEnum.LOADING.status

                        if (isValidStatus) {
                            // Any non-loading status other than ENABLED, whatever fromValue maps
                            // it to, turns the discover feature off.
                            val discoverValue = DiscoverStatusEnum.fromValue(status)
                            setDiscoverFeatureEnabled(discoverValue == DiscoverStatusEnum.ENABLED)
                            onFinish()
                        }
                    }
                }

                // Null means the 10-second timeout cancelled the block, whether or not onFinish
                // had already run inside it. In that case onFinish is called here.
                if (result == null) {
                    Timber.i(
                        Domain.AUTH,
                        "FeatureFlags",
                        "Loading LaunchDarkly took too long, ignoring it and moving forward.",
                    )
                    onFinish()
                }
            }
        }

        /**
         * lazy means this is read once, on first access, and later flag changes are not seen in
         * this process. An unset or JSON-null flag gives 10, 10 and 10 for the three intervals and
         * 3 retries.
         */
        val autoConnectScanIntervals: AutoConnectScanIntervals by lazy {
            ldClient.jsonValueVariation(
                FF_AUTO_CONNECT_SCAN_INTERVALS,
                LDValue.ofNull(),
            )?.takeIf { !it.isNull }?.let {
                AutoConnectScanIntervals(
                    scanDuration = it.get("scanDuration").longValue(),
                    pauseBetweenScannings = it.get("pauseBetweenScannings").longValue(),
                    autoPairingDiscoveryInterval = it.get("autoPairingDiscoveryInterval").longValue(),
                    autoPairingMaxRetries = it.get("autoPairingMaxRetries").intValue(),
                )
            } ?: AutoConnectScanIntervals(
                scanDuration = 10L,
                pauseBetweenScannings = 10L,
                autoPairingDiscoveryInterval = 10L,
                autoPairingMaxRetries = 3,
            )
        }

        /**
         * Parsed once, on first access. The flag is turned to JSON text for Gson. An unset flag
         * renders as the text null, which Gson turns into null, and that leads to the help_center
         * fallback below.
         */
        val categorizedHelpArticleUrls: CategorizedHelpArticleUrls by lazy {
            // The raw variation is kept because it is used twice: as Gson input and as the source
            // for the help_center fallback.
            val string = ldClient.jsonValueVariation(FF_HELP_ARTICLE_URLS, LDValue.ofNull())
            val objectMapper = Gson()

            try {
                val parsedUrlsJson =
                    objectMapper.fromJson(string.toString(), CategorizedHelpArticleUrls::class.java)

                // A non-null Gson result is returned as-is. Only a null result reaches the
                // fallback block.
                return@lazy parsedUrlsJson ?: run {
                    Timber.d(
                        Domain.BASE,
                        "FeatureFlags",
                        "Parsed Help Center URLs is null.",
                    )

                    // When help_center is not a string, stringValue gives null and the fixed help
                    // URL is used. Only a null variation reference gives an empty
                    // CategorizedHelpArticleUrls.
                    return@run string?.let {
                        val url = it.get("help_center").stringValue() ?: "https://help.acme.example/"
                        CategorizedHelpArticleUrls(general = CategorizedHelpArticleUrls.General(url))
                    } ?: CategorizedHelpArticleUrls()
                }
            } catch (e: Exception) {
                Timber.e(
                    Domain.BASE,
                    "FeatureFlags",
                    "Error while parsing Help Center URLs",
                    e,
                )

                // Malformed JSON or a type mismatch inside Gson lands here and yields the empty
                // entity rather than propagating.
                return@lazy CategorizedHelpArticleUrls()
            }
        }

        /**
         * Built once when Remote initialises and shared by every caller of
         * isNotificationCenterEnabled. The lambda rereads the boolean by key, with false as the
         * fallback.
         */
        private val notificationCenterEnabledFlow: Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_NOTIFICATION_CENTER) { _, key ->
                ldClient.boolVariation(key, false)
            }

        /**
         * Reread on each access; an unset flag gives false.
         */
        val isBottomNavBarVisibilityChangeEnabled
            get() = ldClient
                .boolVariation(FF_ENABLE_BOTTOM_NAV_BAR_VISIBILITY_CHANGE, false)

        /**
         * Returns the single flow created at initialisation, so all collectors share that one
         * instance.
         */
        val isNotificationCenterEnabled: Flow<Boolean>
            get() = notificationCenterEnabledFlow

        val isEmptyBayInSchedulesEnabled: Boolean
            get() = ldClient.boolVariation(FF_EMPTY_BAY_IN_SCHEDULES, false)

        val scheduleCreationInOnboardingConfig: ScheduleCreationInOnboardingConfig
            get() = parseScheduleCreationInOnboardingConfig()

        /**
         * A snapshot taken when Remote initialises. isNotificationSnoozeEnabled keeps returning it
         * even if the flag later changes.
         */
        private val notificationSnoozeEnabledValue: Boolean =
            ldClient.boolVariation(FF_SNOOZE_NOTIFICATION, false)

        fun isNotificationSnoozeEnabled(): Boolean = notificationSnoozeEnabledValue

        /**
         * Unlike most flags here, this one falls back to true, so an unset flag keeps the webview
         * path on.
         */
        private val dataSaleOptOutWebviewEnabledFlow: Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_DATA_SALE_OPT_OUT_WEBVIEW) { _, key ->
                ldClient.boolVariation(key, true)
            }

        fun isDataSaleOptOutWebviewEnabled(): Flow<Boolean> = dataSaleOptOutWebviewEnabledFlow

        /**
         * Also a one-time snapshot, so a changed URL is not seen until the process restarts.
         */
        private val dataSaleOptOutUrlValue: String =
            ldClient.stringVariation(FF_DATA_SALE_OPT_OUT_URL, "https://acme.example/pages/do-not-sell-my-info")

        fun getDataSaleOptOutUrl(): String = dataSaleOptOutUrlValue

        /**
         * Captured once at initialisation. The boolean, which is true when unset, is mapped to the
         * enum by fromValue.
         */
        private val useApiAsFragranceDataSourceValue: FragranceDataSourceEnum =
            FragranceDataSourceEnum.fromValue(
                ldClient.boolVariation(FF_USE_API_AS_FRAGRANCE_DATA_SOURCE, true),
            )

        val useApiAsFragranceDataSource: FragranceDataSourceEnum
            get() = useApiAsFragranceDataSourceValue

        /**
         * A shared flow for the same key that shouldDisplayAnalytics reads synchronously; both
         * fall back to false.
         */
        private val displayAnalyticsEnabledFlow: Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_PRINT_ANALYTICS) { _, key ->
                ldClient.boolVariation(key, false)
            }

        fun isDisplayAnalyticsEnabled(): Flow<Boolean> = displayAnalyticsEnabledFlow

        /**
         * A synchronous read of the key that displayAnalyticsEnabledFlow observes, for callers
         * that cannot collect a flow.
         */
        val shouldDisplayAnalytics: Boolean
            get() = ldClient.boolVariation(FF_PRINT_ANALYTICS, false)

        val showEuTimezone: Boolean
            get() = ldClient.boolVariation(FF_SHOW_EU_TIMEZONE, false)

        /**
         * Returns the cached value, either the initial snapshot or whatever
         * setDiscoverFeatureEnabled last wrote, not a live read of the flag.
         */
        val isDiscoverFeatureEnabled: Boolean
            get() = discoverFeatureEnabledValue

        /**
         * Builds a new flow on every access, unlike the stored flows above that are created once.
         */
        val isDeveloperOptionsEnabled: Flow<Boolean>
            get() = ldClient.observeFeatureFlag(FF_DEVELOPER_OPTIONS) { _, key ->
                ldClient.boolVariation(key, false)
            }

        val isFragranceSwapSurveyEnabled: Boolean
            get() = ldClient.boolVariation(FF_FRAGRANCE_SWAP_SURVEY_ENABLED, false)

        val isOnBoardingSurveyEnabled: Boolean
            get() = ldClient.boolVariation(FF_ONBOARDING_SURVEY, false)

        val isTimerEnabled: Boolean
            get() = ldClient.boolVariation(FF_TIMER_ENABLED, false)

        val isComposePermissionsScreenEnabled: Boolean
            get() = ldClient.boolVariation(FF_COMPOSE_PERMISSIONS_SCREEN, false)

        /**
         * A new flow on every access. A version below 4 gives the fallback. Both URLs get a
         * trailing slash when it is missing, and the secondary URL depends on the version, as
         * noted below.
         */
        val mobileApiData: Flow<MobileApiData>
            get() = ldClient.observeFeatureFlag(FF_MOBILE_API) { _, key ->
                val defaultBaseUrl = CONFIG_REST_BASE_URL_V4
                // Used for an unset flag and for versions below 4: version 4, with the configured
                // REST base URL for both endpoints.
                val fallback = MobileApiData(
                    version = 4,
                    baseUrl = defaultBaseUrl,
                    secondaryUrl = defaultBaseUrl,
                )

                // An unset or JSON-null flag skips parsing and yields the fallback through the
                // elvis operator at the end.
                ldClient.jsonValueVariation(key, LDValue.ofNull())?.takeIf { !it.isNull }?.let {
                    val version = it.get("version").intValue()

                    // return@observeFeatureFlag leaves only the lambda, emitting the fallback for
                    // this value.
                    if (version < 4) return@observeFeatureFlag fallback

                    // A base_url of host/v4 becomes host/v4/, while host/v4/ is kept as-is. A
                    // missing or non-string base_url uses the default.
                    val primaryUrl = it.get("base_url").stringValue()?.let { base ->
                        if (!base.endsWith("/")) "$base/" else base
                    } ?: defaultBaseUrl

                    // Only version 4 falls back to the default URL when no secondary URL is given.
                    val secondaryUrl = it.get("secondary_url").stringValue()?.let { base ->
                        if (!base.endsWith("/")) "$base/" else base
                    } ?: defaultBaseUrl.takeIf { version == 4 }

                    // For example, version 5 with only base_url set yields that URL as primary and
                    // null as secondary, whereas version 4 in the same case repeats the default
                    // URL.
                    MobileApiData(version, primaryUrl, secondaryUrl)
                } ?: fallback
            }

        /**
         * An unset flag emits an empty string rather than null.
         */
        val deviceSetupVideoEnabled: Flow<String?>
            get() = ldClient.observeFeatureFlag(FF_DEVICE_SETUP_VIDEO_URL) { _, key ->
                ldClient.stringVariation(key, "")
            }

        /**
         * Reread on each access; an unset flag gives false.
         */
        val shouldUseV4OnboardingForV2V3: Boolean
            get() = ldClient.boolVariation(FF_USE_V4_ONBOARDING_FlOW_FOR_V2V3, false)

        val useDescendingFragranceIntensityOrder: Boolean
            get() = ldClient.boolVariation(FF_DESCENDING_FRAGRANCE_INTENSITY_ORDER, false)

        /**
         * The synchronous counterpart of isAutoPairingEnabled, using the same key and the same
         * false fallback.
         */
        val getCurrentIsAutoPairingEnabled: Boolean
            get() = ldClient.boolVariation(FF_AUTO_PAIRING, false)

        /**
         * A new flow per access, rereading the key with false as the fallback.
         */
        val isAutoPairingEnabled: Flow<Boolean>
            get() = ldClient.observeFeatureFlag(FF_AUTO_PAIRING) { _, key ->
                ldClient.boolVariation(key, false)
            }

        val useWriteOnlyToSetCarCommands: Boolean
            get() = ldClient.boolVariation(FF_USE_WRITE_ONLY_TO_SET_CAR_COMMANDS, false)

        /**
         * Falls back to true, so logging stays on when the flag is unset.
         */
        val isDatadogLoggingEnabled: Boolean
            get() = ldClient.boolVariation(FF_DATADOG_LOGGING, true)

        val useDefaultUAWithAppInfo: Boolean
            get() = ldClient.boolVariation(FF_USE_DEFAULT_UA_WITH_APP_INFO, false)

        /**
         * An unset flag gives 100.0; the double is narrowed to Float for the caller.
         */
        val datadogSampleRate: Float
            get() = ldClient.doubleVariation(FF_DATADOG_SAMPLE_RATE, 100.0).toFloat()

        /**
         * A comma-separated list with no trimming: "a,b" gives [a, b], "a, b" keeps a leading
         * space on the second host, and an empty flag value gives a single empty string.
         */
        val datadogTraceHosts: List<String>
            get() = ldClient.stringVariation(FF_DATADOG_TRACE_HOSTS, "acmeshop-api.example").split(",")

        val isCarProBatteryPercentageEnabled
            get() = ldClient.boolVariation(FF_CAR_PRO_BATTERY_PERCENTAGE, false)

        val isFueM3ChangesEnabled
            get() = ldClient.boolVariation(FF_ENABLE_FUE_M3_CHANGES, false)

        /**
         * Emits the discover status as an int. LOADING's status is the fallback, so an unset flag
         * keeps loadLaunchDarklyFlagValues waiting until its timeout.
         */
        private val observeDiscoverEnabledValue: Flow<Int> =
            ldClient.observeFeatureFlag(FF_DISCOVER_FEATURE_ENUM) { _, key ->
                ldClient.intVariation(key, DiscoverStatusEnum.LOADING.status)
            }

        /**
         * The initial snapshot, compared against ENABLED's status, with -1 as the unset fallback.
         * setDiscoverFeatureEnabled overwrites it later.
         */
        private var discoverFeatureEnabledValue: Boolean =
            ldClient.intVariation(FF_DISCOVER_FEATURE_ENUM, -1) == DiscoverStatusEnum.ENABLED.status

        /**
         * Overrides the cached value that isDiscoverFeatureEnabled returns.
         */
        fun setDiscoverFeatureEnabled(isDiscoverFeatureEnabled: Boolean) {
            discoverFeatureEnabledValue = isDiscoverFeatureEnabled
        }

        /**
         * Falls back to true when unset.
         */
        val fixMyDiffuserEnabled
            get() = ldClient.boolVariation(FF_FIX_MY_DIFFUSER, true)

        /**
         * ifBlank also replaces a flag that is set to an empty or whitespace-only value, which the
         * variation fallback alone would not catch.
         */
        val deliveriesDefaultURL: String
            get() = ldClient.stringVariation(FF_DELIVERIES_DEFAULT_URL, "https://acmeshop.example/apps/account").ifBlank { "https://acmeshop.example/apps/account" }

        val discoverFeatureCdnUrl: String
            get() = ldClient.stringVariation(
                FF_DISCOVER_FEATURE_CDN_URL,
                "https://cdn.acmeshop.example/mobile_discover_content/StaticContent.json",
            )

        /**
         * Shared by the synchronous getter and the observed flow, so both apply the same fallback.
         * An unset flag renders as the text null, Gson returns null, and the default list is
         * returned.
         */
        private fun parseDiffuserTypesList(key: String): DiffuserTypeList {
            val stringJson = ldClient.jsonValueVariation(key, LDValue.ofNull())
            val objectMapper = Gson()

            try {
                val flag = objectMapper.fromJson(stringJson.toString(), DiffuserTypeList::class.java)
                // An empty list is treated like an unset flag, so this method never hands back a
                // list with no entries.
                return if (flag == null || flag.diffuserTypeList.isEmpty()) {
                    Timber.d(
                        Domain.BASE,
                        "FeatureFlags",
                        "Parsed Diffuser Types List is empty [$flag]. Returning default list. (FF: $FF_DIFFUSER_SELECTION_TYPES_LIST)",
                    )
                    defaultDiffuserTypeList
                } else {
                    flag
                }
            } catch (e: Exception) {
                Timber.e(
                    Domain.BASE,
                    "FeatureFlags",
                    "Error while parsing Diffuser Types List $FF_DIFFUSER_SELECTION_TYPES_LIST",
                    e,
                )
                return defaultDiffuserTypeList
            }
        }

        /**
         * Reparsed on every access through parseDiffuserTypesList.
         */
        val getDiffuserTypesList: DiffuserTypeList
            get() = parseDiffuserTypesList(FF_DIFFUSER_SELECTION_TYPES_LIST)

        /**
         * Each emission is reparsed with the same rules as getDiffuserTypesList, so the two forms
         * always agree on fallbacks.
         */
        val observeGetDiffuserTypesList: Flow<DiffuserTypeList>
            get() = ldClient.observeFeatureFlag(FF_DIFFUSER_SELECTION_TYPES_LIST) { _, key ->
                parseDiffuserTypesList(key)
            }

        /**
         * Read once, on first access. An unset or JSON-null flag gives 5 days and 10 app openings.
         */
        val appRatingConfig: AppRatingConfig by lazy {
            ldClient.jsonValueVariation(FF_APP_RATING_CONFIG, LDValue.ofNull())?.takeIf { !it.isNull }?.let {
                AppRatingConfig(
                    days = it.get("days").intValue(),
                    appOpenings = it.get("app_openings").intValue(),
                )
            } ?: AppRatingConfig(
                days = 5,
                appOpenings = 10,
            )
        }

        /**
         * Read once, on first access. An unset flag gives a low threshold of 50 and a medium
         * threshold of 100.
         */
        val wearingTimeThreshold: FragranceLevelThresholds by lazy {
            ldClient.jsonValueVariation(
                FF_WEARING_TIME_THRESHOLD,
                LDValue.ofNull(),
            )?.takeIf { !it.isNull }?.let {
                FragranceLevelThresholds(
                    low = it.get("low").intValue(),
                    medium = it.get("medium").intValue(),
                )
            } ?: FragranceLevelThresholds(
                low = 50,
                medium = 100,
            )
        }

        val isDiffuserTypeSelectionGridView: Boolean
            get() = ldClient.boolVariation(FF_IS_DIFFUSER_TYPE_SELECTION_GRID_VIEW, false)

        val isInAppUpdateEnabled: Boolean
            get() = ldClient.boolVariation(FF_IN_APP_UPDATE, false)

        @JvmStatic
        val isLinkToAlexaOptionEnabled: Flow<Boolean>
            get() = ldClient.observeFeatureFlag(FF_LINK_TO_ALEXA_OPTION) { _, key ->
                ldClient.boolVariation(key, true)
            }

        /**
         * Follows the same Gson path as the diffuser list. An unset flag or a null parse logs a
         * warning and returns the default pairing; an exception logs an error and returns that
         * same default.
         */
        private fun parseNotificationsSdkVariation(key: String): MarketingNotificationsSdkVariation {
            val defaultVariation =
                MarketingNotificationsSdkVariation(InAppType.SELDEVEL, PushNotificationType.BRAZE)
            val stringJson = ldClient.jsonValueVariation(key, LDValue.ofNull())
            val objectMapper = Gson()

            return try {
                val variation =
                    objectMapper.fromJson(stringJson.toString(), MarketingNotificationsSdkVariation::class.java)
                // Gson gives null for the text null, which is what an unset flag renders as.
                variation ?: run {
                    Timber.w(
                        Domain.BASE,
                        "FeatureFlags",
                        "Parsed value for Marketing Notifications Sdk Variation json is null. " +
                            "Returning default variation. (FF: $key)",
                    )
                    // Returns from the whole function, not just from the run block.
                    return defaultVariation
                }
            } catch (e: Exception) {
                Timber.e(
                    Domain.BASE,
                    "FeatureFlags",
                    "Error while parsing Notifications Sdk Variation. FF:$key",
                    e,
                )
                return defaultVariation
            }
        }

        val getNotificationsSdkVariation: MarketingNotificationsSdkVariation
            get() = parseNotificationsSdkVariation(FF_MARKETING_NOTIFICATIONS_SDK_CONFIGURATION)

        val observeNotificationsSdkVariation: Flow<MarketingNotificationsSdkVariation>
            get() = ldClient.observeFeatureFlag(FF_MARKETING_NOTIFICATIONS_SDK_CONFIGURATION) { _, key ->
                parseNotificationsSdkVariation(key)
            }

        // Experiments

        val getLowFragranceExperimentVariant: LowFragranceExperiment
            get() = with(ldClient.stringVariation(FF_LOW_FRAGRANCE_EXPERIMENT, "")) {
                // The value is uppercased before valueOf, so "control" matches CONTROL. An empty
                // string or an unknown name makes valueOf throw, and runCatching maps that to
                // CONTROL.
                runCatching { LowFragranceExperiment.valueOf(this.uppercase()) }.getOrElse { LowFragranceExperiment.CONTROL }
            }

        val useNewEmptyDiffusersLandingPage
            get() = ldClient.boolVariation(FF_NEW_EMPTY_DIFFUSERS_LANDING_PAGE, false)

        val isAwayModeEventNotificationEnabled
            get() = ldClient.boolVariation(FF_AWAY_MODE_EVENT_NOTIFICATION, false)

        val isNewAwayModeEnabled
            get() = ldClient.boolVariation(FF_NEW_AWAY_MODE, false)

        /**
         * Returns everything the client holds, as given by getAllFlagValues.
         */
        val allFlags
            get() = ldClient.getAllFlagValues()

        /**
         * As with deliveriesDefaultURL, a blank value is replaced by the same default.
         */
        val marketplaceDefaultURL: String
            get() = ldClient.stringVariation(FF_MARKETPLACE_DEFAULT_URL, "https://www.acmeshop.example/pages/mobile-app").ifBlank { "https://www.acmeshop.example/pages/mobile-app" }

        val otaObservationTimeout
            get() = ldClient.intVariation(FF_OTA_OBSERVATION_TIMEOUT, 60)

        val webSocketUrl
            get() = ldClient.stringVariation(FF_WEB_SOCKET_URL, CONFIG_WEBSOCKET_URL)

        val isPerformanceMonitoringEnabled
            get() = ldClient.boolVariation(FF_PERFORMANCE_MONITORING, false)

        /**
         * From here on, the boolean accessors reread the client on every call and fall back to
         * false unless stated otherwise. The function form and the property form behave the same.
         */
        fun isImmersiveExperienceEnabled(): Boolean = ldClient.boolVariation(FF_IMMERSIVE_EXPERIENCE, false)

        val isGestureHapticsScheduleEnabled: Boolean
            get() = ldClient.boolVariation(FF_GESTURE_HAPTICS_SCHEDULE, false)

        fun isSchedulesVersion2Enabled(): Boolean = ldClient.boolVariation(FF_SCHEDULES_VERSION_2, false)

        val isSchedulesVersion2M2Enabled: Boolean
            get() = ldClient.boolVariation(FF_SCHEDULES_VERSION_2_M2, false)

        fun isSchedulesVersion2M3Enabled(): Boolean = ldClient.boolVariation(FF_SCHEDULES_VERSION_2_M3, false)

        fun isNewSchedules2OnboardingEnabled(): Boolean = ldClient.boolVariation(FF_NEW_SCHEDULES_2_ONBOARDING, false)

        val isAutoAlternateFragrancesEnabled: Boolean
            get() = ldClient.boolVariation(FF_AUTO_ALTERNATE_FRAGRANCES, false)

        fun isResetPasswordRedesignEnabled(): Boolean = ldClient.boolVariation(FF_RESET_PASSWORD_REDESIGN, false)

        fun isVerifyEmailRedesignEnabled(): Boolean = ldClient.boolVariation(FF_VERIFY_EMAIL_REDESIGN, false)

        fun isPercentageRemainingRudimentaryEnabled(): Boolean =
            ldClient.boolVariation(FF_PERCENTAGE_REMAINING_RUDIMENTARY, false)

        fun isNewNavigationWithMyProfileEnabled(): Boolean =
            ldClient.boolVariation(FF_NEW_NAVIGATION_WITH_MY_PROFILE, false)

        fun isNativeSubsEnabled(): Boolean = ldClient.boolVariation(FF_NATIVE_SUBS, false)

        fun isHomeOnboardingRefreshEnabled(): Boolean = ldClient.boolVariation(FF_HOME_ONBOARDING_REFRESH, false)

        /**
         * The observed counterpart of isHomeOnboardingRefreshEnabled, using the same key and the
         * same false fallback; each call builds a new flow.
         */
        fun isHomeOnboardingRefreshEnabledFlow(): Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_HOME_ONBOARDING_REFRESH) { _, key ->
                ldClient.boolVariation(key, false)
            }

        val isCarOnboardingRefreshEnabled: Boolean
            get() = ldClient.boolVariation(FF_CAR_ONBOARDING_REFRESH, false)

        /**
         * The observed counterpart of isCarOnboardingRefreshEnabled, using the same key and the
         * same fallback.
         */
        fun isCarOnboardingRefreshEnabledFlow(): Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_CAR_ONBOARDING_REFRESH) { _, key ->
                ldClient.boolVariation(key, false)
            }

        fun isFragranceReplacementEducationSheetOnboardingEnabled(): Boolean =
            ldClient.boolVariation(FF_FRAGRANCE_REPLACEMENT_EDUCATION_SHEET_ONBOARDING, false)

        fun isEnableSharingFragrance(): Boolean = ldClient.boolVariation(FF_SHARING_FRAGRANCE, false)

        fun isEasyReplenishEnabled(): Boolean = ldClient.boolVariation(FF_EASY_REPLENISH, false)

        fun isUnknownFragranceFlowEnabled(): Boolean = ldClient.boolVariation(FF_UNKNOWN_FRAGRANCE_FLOW, false)

        fun isNotificationsSettingsBannerEnabled(): Boolean =
            ldClient.boolVariation(FF_NOTIFICATIONS_SETTINGS_BANNER, false)

        val isHomeDiffusersWebSocketByIdOn: Boolean
            get() = ldClient.boolVariation(FF_HOME_DIFFUSERS_WEB_SOCKET_BY_ID, false)

        val isKoogMVIUseCasesOn: Boolean
            get() = ldClient.boolVariation(FF_KOOG_MVI_USE_CASES, false)

        val showReferFriendInCompose: Boolean
            get() = ldClient.boolVariation(FF_REFER_FRIEND_IN_COMPOSE, false)

        val showFragranceRuntime: Boolean
            get() = ldClient.boolVariation(FF_FRAGRANCE_RUNTIME, false)

        /** The bottom bar's tabs in order, as BottomNavItem.fromTab names; the flag holds them as a JSON array. */
        fun getTabBarSequence(): List<String> = tabBarSequence(FF_TAB_BAR_SEQUENCE)

        fun getTabBarSequenceObservable(): Flow<List<String>> =
            ldClient.observeFeatureFlag(FF_TAB_BAR_SEQUENCE) { _, key -> tabBarSequence(key) }

        /**
         * An unset or JSON-null flag gives the four default tabs. An array such as
         * ["shop","diffusers"] gives those names in that order, and an empty array gives an empty
         * list instead of the defaults.
         */
        private fun tabBarSequence(key: String): List<String> =
            ldClient.jsonValueVariation(key, LDValue.ofNull())?.takeIf { !it.isNull }?.values()?.map { it.stringValue() }
                ?: listOf("diffusers", "discover", "shop", "settings")

        /**
         * A new flow per call, with false as the fallback.
         */
        fun isShowMiniDiffuserCompanion(): Flow<Boolean> =
            ldClient.observeFeatureFlag(FF_MINI_DIFFUSER_COMPANION) { _, key ->
                ldClient.boolVariation(key, false)
            }

        /**
         * In seconds. -1 (the default) means no duration is configured.
         */
        val miniDiffuserTimerDuration: Flow<Int>
            get() = ldClient.observeFeatureFlag(FF_MINI_DIFFUSER_TIMER_DURATION) { _, key ->
                ldClient.intVariation(key, -1)
            }

        fun isRoomProfileEnabled(): Boolean = ldClient.boolVariation(FF_ROOM_PROFILE, false)

        val isPura5OnboardingEnabled: Boolean
            get() = ldClient.boolVariation(FF_PURA_5_ONBOARDING, false)

        fun isOrderHistoryEnabled(): Boolean = ldClient.boolVariation(FF_ORDER_HISTORY, false)

        fun isDynamicExperimentTriggerEnabled(): Boolean = ldClient.boolVariation(FF_DYNAMIC_EXPERIMENT_TRIGGER, false)

        val isDeleteAccountV3EndpointEnabled: Boolean
            get() = ldClient.boolVariation(FF_DELETE_ACCOUNT_V3_ENDPOINT, false)

        /**
         * In seconds; 0 (the default) turns the periodic update off.
         */
        val carFragranceDataUpdateInterval: Int
            get() = ldClient.intVariation(FF_CAR_FRAGRANCE_DATA_UPDATE_INTERVAL, 0)

        /**
         * In hours. The default is 2 when the flag is unset.
         */
        val firstDiffusionDuration: Int
            get() = ldClient.intVariation(FF_FIRST_DIFFUSION_DURATION, 2)

        /**
         * Reread on each access; it falls back to the fixed content URL.
         */
        val gettingStartedWithPuraFeatureCdnUrl: String
            get() = ldClient.stringVariation(
                FF_GETTING_STARTED_WITH_PURA_FEATURE_CDN_URL,
                "https://cdn.acmeshop.example/mobile_getting_started_content/StaticContent.json",
            )

        /**
         * Unknown values fall back to the diffusers tab where the caller maps them.
         */
        fun getDefaultTabString(): String = ldClient.stringVariation(FF_DEFAULT_TAB, "diffusers")

        /**
         * A missing flag or a parse error gives both intros turned off.
         */
        val schedulesIntro: SchedulesIntro
            get() = decodeJsonFlag<SchedulesIntro>(ldClient.jsonValueVariation(FF_SCHEDULES_INTRO, LDValue.ofNull()))
                ?: SchedulesIntro(homeOnboarding = false, carOnboarding = false)

        /**
         * A missing flag or a parse error gives the default shop and deliveries URLs with multipass sign-in.
         */
        val eCommerceWebViewsConfig: ECommerceWebViewsConfig
            get() = decodeJsonFlag<ECommerceWebViewsConfig>(
                ldClient.jsonValueVariation(FF_ECOMMERCE_WEB_VIEWS_CONFIG, LDValue.ofNull()),
            ) ?: ECommerceWebViewsConfig(
                defaultShopUrl = marketplaceDefaultURL,
                defaultDeliveriesUrl = deliveriesDefaultURL,
                authStrategy = WebViewAuthStrategy.MULTIPASS,
            )

        /**
         * The flag holds one survey per survey id. An unknown id, a missing flag or a parse error gives null.
         */
        fun getExperimentSurveysData(surveyId: String): DynamicExperimentSurveyEntity? =
            decodeJsonFlag<DynamicExperimentSurveyEntity>(
                ldClient.jsonValueVariation(FF_EXPERIMENT_SURVEYS, LDValue.ofNull()).get(surveyId),
            )

        /**
         * Decodes a JSON flag with the entity's serial names. A missing or JSON-null value gives null, and so
         * does a parse error, which is logged.
         */
        private inline fun <reified T> decodeJsonFlag(value: LDValue?): T? =
            value?.takeIf { !it.isNull }?.let {
                // reified T lets decodeFromString find T's serializer at each inline call site.
                try {
                    // toJsonString renders the flag back to JSON text. flagJson drops unknown
                    // keys, but a wrong type or a missing field that has no default still throws
                    // and is caught below.
                    flagJson.decodeFromString<T>(it.toJsonString())
                } catch (e: Exception) {
                    // The log includes the raw flag value, which helps trace which payload failed.
                    Timber.e(Domain.BASE, "FeatureFlags", "Error while parsing json flag $it", e)
                    null
                }
            }

        /**
         * Passes the listener straight to the client, which calls it with a list of strings.
         */
        fun registerFlagsChangedListener(onChanged: (List<String>) -> Unit) {
            ldClient.registerFlagsChangedListener(onChanged)
        }

        /**
         * Removes every registered listener at once, not only the one added through this object.
         */
        fun unregisterAllFlagsChangedListener() {
            ldClient.unregisterAllFlagsChangedListener()
        }

        /**
         * Reparsed on each read of scheduleCreationInOnboardingConfig. An unset flag or a parse
         * error gives a config with all four values false.
         */
        private fun parseScheduleCreationInOnboardingConfig(): ScheduleCreationInOnboardingConfig {
            val stringJson = ldClient.jsonValueVariation(FF_SCHEDULES_CREATION_IN_ONBOARDING, LDValue.ofNull())
            val objectMapper = Gson()

            try {
                val config = objectMapper.fromJson(stringJson.toString(), ScheduleCreationInOnboardingConfig::class.java)
                // A null result from Gson, which is what an unset flag produces, is logged at
                // debug level, unlike the error path below.
                return config ?: run {
                    Timber.d(
                        Domain.BASE,
                        "FeatureFlags",
                        "Parsed ScheduleCreationInOnboardingConfig is empty. " +
                            "Returning default config (FF: $FF_SCHEDULES_CREATION_IN_ONBOARDING)",
                    )
                    return ScheduleCreationInOnboardingConfig(false, false, false, false)
                }
            } catch (e: Exception) {
                Timber.e(
                    Domain.BASE,
                    "FeatureFlags",
                    "Error while parsing json for $FF_SCHEDULES_CREATION_IN_ONBOARDING.",
                    e,
                )
                return ScheduleCreationInOnboardingConfig(false, false, false, false)
            }
        }
    }

    /**
     * Setups a LaunchDarkly user with a [userUid] and the app version.
     */
    fun setupUser(
        userUid: String,
        email: String,
        userName: String? = null,
        customParameters: List<LDCustomParameter>? = null,
    ) {
        // Cached before the client call so that setCustomParameter can rebuild the same user
        // later.
        this.userUid = userUid
        this.userEmail = email
        this.userName = userName

        // "3.11.9 (0)".split(" ") gives ["3.11.9", "(0)"], so index 0 keeps only the version name.
        val version = "3.11.9 (0)".split(" ")[0] // drops build number

        // customParameters is forwarded exactly as given, null included.
        ldClient.setupUser(userUid, email, userName, version, customParameters)
    }

    /**
     * Requires setupUser to have run since the last logoutUser. Only this one parameter is sent,
     * so parameters from earlier calls are not part of the new setup call.
     */
    fun setCustomParameter(customParameter: LDCustomParameter) {
        // A missing uid or email means no user is set and raises IllegalStateException. A missing
        // name is allowed and passed on as null.
        val uid = this.userUid ?: throw IllegalStateException("LDUser not set")
        val email = this.userEmail ?: throw IllegalStateException("LDUser not set")
        val name = this.userName
        // Routes back through setupUser, so the cached identity is rewritten with the same values.
        setupUser(uid, email, name, listOf(customParameter))
    }
}
