/*
 * Persists app settings, feature state and per-user or per-device flags in Android
 * SharedPreferences, with typed accessors that read a key with a default and write it back through
 * an asynchronous apply(). Most values live in one plain store built at construction. Network
 * credentials and the feature-flag config live in a second, encrypted store that is created lazily
 * on first use. If that store cannot be opened, the class wipes its backing file and tries once
 * more, and otherwise leaves it null. Structured values such as lists and nested maps are kept as
 * Gson JSON strings under a single key.
 */
package com.daldevio.base.utility

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daldevio.base.entities.DeviceScheduleScroll
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserBayType.FIRST_BAY
import com.daldevio.base.entities.DiffuserBayType.SECOND_BAY
import com.daldevio.base.featureflags.LaunchDarklyConfig
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import java.io.File
import timber.log.Timber
import unnamed.MasterKeyUtils
import unnamed.EncryptedPrefs
import unnamed.EncryptedPrefs.PrefKeyEncryptionScheme
import unnamed.EncryptedPrefs.PrefValueEncryptionScheme
import unnamed.SharedPrefsFactory

/**
 * Name of the encrypted store. The reset path also looks for this name with an ".xml" suffix in
 * the shared_prefs directory, so the two must stay in sync.
 */
const val ENCRYPTED_SHARED_PREFERENCES_FILE = "encrypted_shared_preferences"
const val PREFERENCES_ANALYTICS_DEBUG = "preference_analytics_debug_enabled"
const val PREFERENCES_AUTO_PAIRING = "preference_auto_pairing_enabled"
const val PREFERENCES_SHOW_ALL_FOUND_DIFFUSERS = "preference_show_all_found_diffusers_enabled"
const val PREFERENCES_LAUNCHDARKLY_CONFIG = "preferences_launchdarkly_config"
const val PREFERENCE_ALEXA_SKILL_APP_URL = "preference_alexa_skill_app_url"
/**
 * Each skill value key has a matching timestamp key. The setters write both in one editor, and
 * clearAlexaSkillData removes all eight together.
 */
const val PREFERENCE_ALEXA_SKILL_APP_URL_TIMESTAMP = "preference_alexa_skill_app_url_timestamp"
const val PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE = "preference_alexa_skill_pura_auth_code"
const val PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE_TIMESTAMP = "preference_alexa_skill_pura_auth_code_timestamp"
const val PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL = "preference_alexa_skill_pura_auth_url"
const val PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL_TIMESTAMP = "preference_alexa_skill_pura_auth_url_timestamp"
const val PREFERENCE_ALEXA_SKILL_VALIDATION_STATE = "preference_alexa_skill_validation_state"
const val PREFERENCE_ALEXA_SKILL_VALIDATION_STATE_TIMESTAMP = "preference_alexa_skill_validation_state_timestamp"
const val PREFERENCE_API_V2 = "preference_api_v2"
const val PREFERENCE_APP_RATING_COUNT = "preference_app_rating_count"
const val PREFERENCE_APP_RATING_DISABLED = "preference_app_rating_disabled"
const val PREFERENCE_NOTIFICATIONS_BANNER_VISIBLE = "preference_notifications_banner_visible"
const val PREFERENCE_SETTINGS_BADGE_VISIBLE = "preference_settings_badge_visible"
const val PREFERENCE_DEVICE_SCHEDULES_SCROLL_POSITION = "preference_device_schedules_scroll_position"
const val PREFERENCE_APP_RATING_TIME = "preference_app_rating_time"
const val PREFERENCE_DEVICE_POSITIONS_BTN_ENABLED = "preference_device_positions_btn_enabled"
/**
 * Holds a JSON map from user uid to a map of inner key to Boolean, so one key stores entries for
 * every user who has signed in on the device.
 */
const val PREFERENCE_FRAGRANCE_FAQ_IS_FEEDBACK_PROVIDED = "preference_fragrance_faq_is_feedback_provided"
const val PREFERENCE_FRAGRANCE_REFILL_SURVEY_SHOWN = "preference_fragrance_refill_survey_shown"
const val PREFERENCE_FRAGRANCE_SURVEY_ENABLED = "preference_fragrance_survey_enabled"
const val PREFERENCE_INTRO_ALREADY_SHOWN = "preference_intro_already_shown"
const val PREFERENCE_INTUITIVE_SCHEDULES_PROMO_SHOWN = "preference_intuitive_schedules_promo_shown"
const val PREFERENCE_INTUITIVE_SCHEDULES_PROMO_SHOWN_FIXED = "preference_intuitive_schedules_promo_shown_fixed"
const val PREFERENCE_LAST_FLEXIBLE_UPDATE_VERSION = "preference_last_flexible_update_version"
const val PREFERENCE_NETWORK_PASSWORD = "preference_network_password"
const val PREFERENCE_NETWORK_SSID = "preference_network_ssid"
const val PREFERENCE_NOTIFICATION_PERMISSION_TIME = "preference_notification_permission_time"
/**
 * Used only as a prefix. The device id is appended after an underscore to form the real key.
 */
const val PREFERENCE_NO_FRAGRANCE_SMELL_BAY_1_REPORTED = "preference_no_fragrance_smell_bay_1"
const val PREFERENCE_NO_FRAGRANCE_SMELL_BAY_2_REPORTED = "preference_no_fragrance_smell_bay_2"
const val PREFERENCE_ONBOARDING_SURVEY_ENABLED = "preference_onboarding_survey_enabled"
const val PREFERENCE_PREVIOUS_VERSION_CODE = "preference_previous_version_code"
const val PREFERENCE_VERSION_CODE = "preference_version_code"
const val PREFERENCE_WIFI_PASS = "preference_wifi_pass"
const val PREFERENCE_WIFI_SSID = "preference_wifi_ssid"

/**
 * Utility class to store and load application preferences
 */
class Preferences(private val context: Context) {

    /**
     * Tag values passed to the Timber logging extensions in the setters below.
     */
    private val domain = Domain.BASE
    private val fileName = "Preferences"

    /**
     * Backs every plain property and method here. Only the network credentials and the
     * feature-flag config use the encrypted store instead.
     */
    private val sharedPreferences: SharedPreferences = SharedPrefsFactory.create(context)

    fun clearAlexaSkillData() {
        // One editor removes every value key and its timestamp, so a single apply() leaves no
        // half-cleared pair behind.
        sharedPreferences.edit()
            .remove(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE)
            .remove(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE_TIMESTAMP)
            .remove(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE)
            .remove(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE_TIMESTAMP)
            .remove(PREFERENCE_ALEXA_SKILL_APP_URL)
            .remove(PREFERENCE_ALEXA_SKILL_APP_URL_TIMESTAMP)
            .remove(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL)
            .remove(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL_TIMESTAMP)
            .apply()
    }

    /**
     * Defaults to 0 when never set. The setter stores whatever count the caller passes and does no
     * incrementing itself.
     */
    var appRatingCount: Int
        get() = sharedPreferences.getInt(PREFERENCE_APP_RATING_COUNT, 0)
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_APP_RATING_COUNT, value).apply()
        }

    var appRatingTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_APP_RATING_TIME, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_APP_RATING_TIME, value).apply()
        }

    /**
     * Read-only view filtered to the signed-in user. Missing JSON decodes to an empty map, so the
     * result is null when nobody is signed in or the user has no entry. Example: with stored
     * {"u1":{"q3":true}}, user u1 gets {"q3":true} and user u2 gets null.
     */
    val fragranceFAQIsFeedbackProvidedHashMap: HashMap<String, Boolean>?
        get() {
            val gson = Gson()
            val hashMap = gson.fromJson<HashMap<String, HashMap<String, Boolean>>?>(
                sharedPreferences.getString(PREFERENCE_FRAGRANCE_FAQ_IS_FEEDBACK_PROVIDED, null),
                object : TypeToken<HashMap<String, HashMap<String, Boolean>>>() {}.type
            ) ?: HashMap()
            // The uid lookup runs on every read, so a user switch shows the new user's map without
            // any reset.
            return UserManager.getSignedInUser()?.uid?.let { hashMap[it] }
        }

    var introAlreadyShown: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_INTRO_ALREADY_SHOWN, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_INTRO_ALREADY_SHOWN, value).apply()
        }

    var lastFlexibleUpdateVersion: Int
        get() = sharedPreferences.getInt(PREFERENCE_LAST_FLEXIBLE_UPDATE_VERSION, 0)
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_LAST_FLEXIBLE_UPDATE_VERSION, value).apply()
        }

    /**
     * Reads return null when the encrypted store is unavailable, the key is missing or decryption
     * throws. The exception is swallowed, so callers cannot tell these cases apart.
     */
    var networkPassword: String?
        get() {
            var returnValue : String? = null
            try {
                returnValue = encryptedSharedPreferences?.getString(PREFERENCE_NETWORK_PASSWORD, null)
            } catch (e: Exception) {
                // do nothing
            }
            return returnValue
        }
        set(value) {
            try {
                // A null value removes the key rather than storing an empty entry, so a later read
                // returns null.
                if (value != null) {
                    encryptedSharedPreferences?.edit()?.putString(PREFERENCE_NETWORK_PASSWORD, value)?.apply()
                } else {
                    encryptedSharedPreferences?.edit()?.remove(PREFERENCE_NETWORK_PASSWORD)?.apply()
                }
            } catch (e: Exception) {
                Timber.e(domain, fileName, "Failed to set value of Network Password in preferences.", e)
            }
        }

    /**
     * Same read and write rules as networkPassword, against its own key in the encrypted store.
     */
    var networkSsid: String?
        get() {
            var returnValue : String? = null
            try {
                returnValue = encryptedSharedPreferences?.getString(PREFERENCE_NETWORK_SSID, null)
            } catch (e: Exception) {
                // do nothing
            }
            return returnValue
        }
        set(value) {
            try {
                if (value != null) {
                    encryptedSharedPreferences?.edit()?.putString(PREFERENCE_NETWORK_SSID, value)?.apply()
                } else {
                    encryptedSharedPreferences?.edit()?.remove(PREFERENCE_NETWORK_SSID)?.apply()
                }
            } catch (e: Exception) {
                Timber.e(domain, fileName, "Failed to set value of Network SSID in preferences.", e)
            }
        }

    var notificationPermissionTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_NOTIFICATION_PERMISSION_TIME, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_NOTIFICATION_PERMISSION_TIME, value).apply()
        }

    /**
     * Both version codes default to 0, so a fresh install reads 0 for each until the app writes
     * them.
     */
    var previousVersionCode: Int
        get() = sharedPreferences.getInt(PREFERENCE_PREVIOUS_VERSION_CODE, 0)
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_PREVIOUS_VERSION_CODE, value).apply()
        }

    var versionCode: Int
        get() = sharedPreferences.getInt(PREFERENCE_VERSION_CODE, 0)
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_VERSION_CODE, value).apply()
        }

    var isAnalyticsOnScreenDebugEnabled: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCES_ANALYTICS_DEBUG, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCES_ANALYTICS_DEBUG, value).apply()
        }

    /**
     * Defaults to true, so the banner counts as visible until something explicitly hides it. The
     * settings badge below follows the same rule.
     */
    var isNotificationsBannerVisible: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_NOTIFICATIONS_BANNER_VISIBLE, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_NOTIFICATIONS_BANNER_VISIBLE, value).apply()
        }

    var isSettingsBadgeVisible: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_SETTINGS_BADGE_VISIBLE, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_SETTINGS_BADGE_VISIBLE, value).apply()
        }

    /** The schedules calendar's last scroll offset per device; null until one is saved. */
    var deviceSchedulesScrollPosition: List<DeviceScheduleScroll>?
        get() = sharedPreferences.getString(PREFERENCE_DEVICE_SCHEDULES_SCROLL_POSITION, null)?.let {
            // The anonymous TypeToken keeps the element type, so Gson builds DeviceScheduleScroll
            // objects rather than generic maps.
            Gson().fromJson<List<DeviceScheduleScroll>>(it, object : TypeToken<List<DeviceScheduleScroll>>() {}.type)
        }
        set(value) {
            // A null list becomes a null string. For SharedPreferences that removes the key, so
            // the getter returns null again.
            sharedPreferences.edit { putString(PREFERENCE_DEVICE_SCHEDULES_SCROLL_POSITION, value?.let { Gson().toJson(it) }) }
        }

    var isAppRatingDisabled: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_APP_RATING_DISABLED, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_APP_RATING_DISABLED, value).apply()
        }

    /**
     * Defaults to true. The expression-bodied setter behaves the same as the block setters
     * elsewhere in the class.
     */
    var isAutoPairingLocallyEnabled: Boolean
        get()                = sharedPreferences.getBoolean(PREFERENCES_AUTO_PAIRING, true)
        set(enabled: Boolean) = sharedPreferences.edit().putBoolean(PREFERENCES_AUTO_PAIRING, enabled).apply()

    // Developer setting: auto pairing lists every diffuser found, not only the allowed ones.
    var isShowAllFoundDiffusersEnabled: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCES_SHOW_ALL_FOUND_DIFFUSERS, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCES_SHOW_ALL_FOUND_DIFFUSERS, value).apply()
        }

    /**
     * The permission string itself is the key, with a default of true. For example,
     * "android.permission.CAMERA" reads true until setFirstTimeAskingPermission stores false for
     * it.
     */
    fun isFirstTimeAskingPermission(permission: String): Boolean =
        sharedPreferences.getBoolean(permission, true)

    var isFragranceSurveyEnabled: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_FRAGRANCE_SURVEY_ENABLED, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_FRAGRANCE_SURVEY_ENABLED, value).apply()
        }

    var isOnboardingSurveyEnabled: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_ONBOARDING_SURVEY_ENABLED, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_ONBOARDING_SURVEY_ENABLED, value).apply()
        }

    /**
     * A pair is returned only when the string is present. The timestamp falls back to -1 when the
     * string exists without one. The other three getters below follow the same rule.
     */
    fun getAlexaSkillAppUrl() : Pair<String, Long>? {
        val url = sharedPreferences.getString(PREFERENCE_ALEXA_SKILL_APP_URL, null)
        val timestamp = sharedPreferences.getLong(PREFERENCE_ALEXA_SKILL_APP_URL_TIMESTAMP, -1L)
        return url?.run { Pair(this, timestamp) }
    }

    fun getAlexaSkillPuraAuthCode() : Pair<String, Long>? {
        val code = sharedPreferences.getString(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE, null)
        val timestamp = sharedPreferences.getLong(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE_TIMESTAMP, -1L)
        return code?.run { Pair(this, timestamp) }
    }

    fun getAlexaSkillPuraAuthUrl() : Pair<String, Long>? {
        val url = sharedPreferences.getString(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL, null)
        val timestamp = sharedPreferences.getLong(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL_TIMESTAMP, -1L)
        return url?.run { Pair(this, timestamp) }
    }

    fun getAlexaSkillValidationState() : Pair<String, Long>? {
        val state = sharedPreferences.getString(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE, null)
        val timestamp = sharedPreferences.getLong(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE_TIMESTAMP, -1L)
        return state?.run { Pair(this, timestamp) }
    }

    /**
     * The value and its timestamp go into one editor, so each get sees them written together.
     */
    fun setAlexaSkillAppUrl(url: String, timestamp: Long) {
        sharedPreferences.edit()
            .putString(PREFERENCE_ALEXA_SKILL_APP_URL, url)
            .putLong(PREFERENCE_ALEXA_SKILL_APP_URL_TIMESTAMP, timestamp)
            .apply()
    }

    fun setAlexaSkillPuraAuthCode(code: String, timestamp: Long) {
        sharedPreferences.edit()
            .putString(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE, code)
            .putLong(PREFERENCE_ALEXA_SKILL_PURA_AUTH_CODE_TIMESTAMP, timestamp)
            .apply()
    }

    fun setAlexaSkillPuraAuthUrl(url: String, timestamp: Long) {
        sharedPreferences.edit()
            .putString(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL, url)
            .putLong(PREFERENCE_ALEXA_SKILL_PURA_AUTH_URL_TIMESTAMP, timestamp)
            .apply()
    }

    fun setAlexaSkillValidationState(state: String, timestamp: Long) {
        sharedPreferences.edit()
            .putString(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE, state)
            .putLong(PREFERENCE_ALEXA_SKILL_VALIDATION_STATE_TIMESTAMP, timestamp)
            .apply()
    }

    fun setFirstTimeAskingPermission(permission: String, isFirstTime: Boolean) {
        sharedPreferences.edit().putBoolean(permission, isFirstTime).apply()
    }

    /**
     * The store is built on first access and cached. If both the first attempt and the
     * reset-and-retry attempt fail, null is cached, and every encrypted read or write silently
     * does nothing for the life of this instance.
     */
    private val encryptedSharedPreferences: SharedPreferences? by lazy {
        try {
            initEncryptedSharedPrefs()
        }
       catch (ex: Exception) {
           Timber.w(Domain.BASE, "Preferences", "Initialization of EncryptedSharedPreferences failed - Attempt 1", ex)
           resetAndInitEncryptedPreferences()
        }
    }

    /**
     * Keys are encrypted with deterministic AES-SIV so the same key name always maps to the same
     * stored entry. Values use AES-GCM. The master key is fetched or created first.
     */
    private fun initEncryptedSharedPrefs(): SharedPreferences = EncryptedPrefs.create(
        ENCRYPTED_SHARED_PREFERENCES_FILE,
        MasterKeyUtils.getOrCreate(MasterKeyUtils.KEY_SPEC),
        context,
        PrefKeyEncryptionScheme.AES256_SIV,
        PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Recovery runs only when the exact encrypted file already exists. If no such file is found,
     * null is returned without a retry. If clearing, deleting or the retried init throws, the
     * failure is logged and null is returned.
     */
    private fun resetAndInitEncryptedPreferences(): SharedPreferences? {
        try {
            // Builds the path to the app's shared_prefs directory as a sibling of filesDir, which
            // is where the XML files for SharedPreferences are kept.
            val sharedPrefsDirPath = context.filesDir.parent + "/shared_prefs/"
            val sharedPrefsDir = File(sharedPrefsDirPath)
            val prefFileName = sharedPrefsDir.list()?.firstOrNull { it == "$ENCRYPTED_SHARED_PREFERENCES_FILE.xml" }

            // The store's contents are cleared before the file is deleted, and only then is
            // creation retried on an empty store.
            prefFileName?.let {
                // Clear preferences
                context.getSharedPreferences(it.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().apply()
                // Remove preferences file
                File(sharedPrefsDir, it).delete()
                // Return after retry
                return initEncryptedSharedPrefs()
            }
        } catch (ex: Exception) {
            Timber.w(Domain.BASE, "Preferences", "Initialization of EncryptedSharedPreferences failed - Attempt 2", ex)
        }

        return null
    }

    /**
     * A null config removes the stored entry instead of writing the JSON text "null". Both
     * branches do nothing if the encrypted store is unavailable.
     */
    fun setLaunchDarklyConfig(config: LaunchDarklyConfig?) {
        if (config != null) {
            val serialized = Gson().toJson(config)
            encryptedSharedPreferences?.edit {
                putString(PREFERENCES_LAUNCHDARKLY_CONFIG, serialized)
                apply()
            }
        } else {
            encryptedSharedPreferences?.edit {
                remove(PREFERENCES_LAUNCHDARKLY_CONFIG)
                apply()
            }
        }
    }

    /**
     * The stored config is returned only for the user it was saved with. A mismatched user id, or
     * any failure while reading or parsing, deletes the stored entry and returns null.
     */
    fun getLaunchDarklyConfig(userId: String) : LaunchDarklyConfig? {
        return try {
            val serialized = encryptedSharedPreferences?.getString(PREFERENCES_LAUNCHDARKLY_CONFIG, null)
            // When nothing is stored, Gson returns null for a null input. Reading userId then
            // throws, so an absent entry also ends in the catch branch.
            val model = Gson().fromJson(serialized, LaunchDarklyConfig::class.java)
            if (model.userId == userId) {
                model
             } else {
                // Reset if user ID doesn't match
                encryptedSharedPreferences?.edit()?.remove(PREFERENCES_LAUNCHDARKLY_CONFIG)?.apply()
                null
             }
        } catch (e: Exception) {
            // Reset if any exceptions
            encryptedSharedPreferences?.edit()?.remove(PREFERENCES_LAUNCHDARKLY_CONFIG)?.apply()
            null
        }
    }


    /**
     * Does nothing when no user is signed in. Otherwise it reads the whole JSON map, changes one
     * inner entry of the current user and writes the whole map back. Example: with stored {} and
     * user u1, calling (q3, true) stores {"u1":{"q3":true}} and leaves other users' entries as
     * they were.
     */
    fun updateFragranceFAQIsFeedbackProvidedHashMapValue(innerKey: String, newValue: Boolean) {
        UserManager.getSignedInUser()?.uid?.let { userId ->
            val gson = Gson()
            // Retrieve the current hash map or create new one (from shared prefs)
            val hashMap = sharedPreferences.getString(PREFERENCE_FRAGRANCE_FAQ_IS_FEEDBACK_PROVIDED, null)?.let {
                gson.fromJson<HashMap<String, HashMap<String, Boolean>>>(
                    it,
                    object : TypeToken<HashMap<String, HashMap<String, Boolean>>>() {}.type
                )
            } ?: HashMap()

            // Retrieve user's HashMap for FAQ feedback provided states and only update the inner nested-hash-map
            // (of the signed-in user)
            val innerHashMap = hashMap[userId] ?: HashMap()
            // Reuses the user's existing inner map when one exists, so other inner keys keep their
            // values.
            innerHashMap[innerKey] = newValue
            hashMap[userId] = innerHashMap

            // Save updated hashmap to shared preferences
            sharedPreferences.edit {
                putString(PREFERENCE_FRAGRANCE_FAQ_IS_FEEDBACK_PROVIDED, gson.toJson(hashMap))
            }
        }
    }

    /**
     * Returns the timestamp stored for this device and bay, or 0 if none was stored. Example:
     * FIRST_BAY with device "abc" reads "preference_no_fragrance_smell_bay_1_abc".
     */
    fun getNoFragranceSmellReported(deviceId: String, bayType: DiffuserBayType) : Long {
        // Only the first and second bays have keys. Any other bay type throws
        // IllegalArgumentException before any read.
        val bayPrefKey = when (bayType) {
            FIRST_BAY -> PREFERENCE_NO_FRAGRANCE_SMELL_BAY_1_REPORTED
            SECOND_BAY -> PREFERENCE_NO_FRAGRANCE_SMELL_BAY_2_REPORTED
            else -> throw IllegalArgumentException("Invalid bay value $bayType")
        }
        return sharedPreferences.getLong("${bayPrefKey}_$deviceId",  0)
    }

    /**
     * Must build the same key as getNoFragranceSmellReported, so changing the key format in one
     * method means changing it in the other. Any bay type other than the first two throws before
     * anything is written.
     */
    fun setNoFragranceSmellReported(deviceId: String, bayType: DiffuserBayType, refillTimestamp: Long) {
        val bayPrefKey = when (bayType) {
            FIRST_BAY -> PREFERENCE_NO_FRAGRANCE_SMELL_BAY_1_REPORTED
            SECOND_BAY -> PREFERENCE_NO_FRAGRANCE_SMELL_BAY_2_REPORTED
            else -> throw IllegalArgumentException("Invalid bay value $bayType")
        }
        sharedPreferences.edit()
            .putLong("${bayPrefKey}_$deviceId",  refillTimestamp)
            .apply()
    }

}
