/*
 * Holds app-wide constants: flavor flags, input patterns, version and user-agent strings, channel
 * IDs, and service keys and URLs. Each key or URL comes as a Base64 string from a native getter on
 * Secrets and is decoded into a String. The plain properties are decoded when this file class is
 * first initialized, which also loads the native library. The lazy ones are decoded on first read
 * and then cached. CONFIG_APP_RATING is read from FeatureFlags.Remote only once.
 */
@file:JvmName("DaldeVioConfig")

package com.daldevio.base.utility

import android.util.Base64
import com.daldevio.base.entities.AppRatingConfig
import com.daldevio.base.featureflags.FeatureFlags
import java.util.regex.Pattern

// General
internal const val CONFIG_ENV_BYTE: Byte = 2

/**
 * Only the production flag is true, so any code that branches on these flags takes the production
 * path.
 */
internal const val CONFIG_FLAVOR_DEV = false
internal const val CONFIG_FLAVOR_STAGING = false
internal const val CONFIG_FLAVOR_PRODUCTION = true

/**
 * The lazy block always yields true, so this never varies at runtime.
 */
val IS_STAGE_OR_PROD_AND_RELEASE: Boolean by lazy {
    true
}

const val CONFIG_TEST_ENV = false

const val CONFIG_DEBUG_ENV = false

internal const val CONFIG_LOGS_TAG = "DALDEVIO"

const val DEFAULT_MAX_SCHEDULES_LIMIT = 10

// used for DI classes
const val DI_APP_ID_NAME = "appId"
const val DI_ANALYTICS_NAME = "analyticsName"
const val DI_ANALYTICS_HELPER_NAME = "analyticsHelperName"

// Default number of days to wait before prompting for a flexible update
internal const val DAYS_FOR_FLEXIBLE_UPDATE: Int = 2

// User
const val CONFIG_NAME_MIN_LENGTH = 2
@JvmField
val CONFIG_EMAIL_PATTERN: Pattern =
    Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_+A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
/**
 * Accepts any six or more characters other than line terminators, so a five-character password
 * fails a full match.
 */
@JvmField
val CONFIG_PASSWORD_PATTERN: Pattern = Pattern.compile(".{6,}")

/**
 * A Wi-Fi (WPA/WPA2) passphrase: 8 to 63 characters.
 */
@JvmField
val CONFIG_SSID_PASSWORD_PATTERN: Pattern = Pattern.compile(".{8,63}")

// App Version
const val CONFIG_APP_VERSION = "3.11.9 (0)"
const val CONFIG_APP_VERSION_CODE = 31109000

// WiFi Network
const val CONFIG_NETWORK_PASSWORD_MIN_LENGTH = 5

/**
 * Both user-agent strings are built at compile time from CONFIG_APP_VERSION, so they change
 * whenever it does.
 */
const val CONFIG_USER_AGENT =
    "PuraAndroidApp/v2/$CONFIG_APP_VERSION"

// Guest
internal const val CONFIG_GUEST_USER_AGENT = "GuestAndroidApp/$CONFIG_APP_VERSION"

// REST Base URL
@JvmField
val CONFIG_REST_BASE_URL_V4 = String(Base64.decode(Secrets.getRestBaseUrlV4(), Base64.DEFAULT))

// Pairing
const val DEFAULT_LIMITED_INPUT_MAX_LENGTH = 25

// System
val CONFIG_WEBSOCKET_URL = String(Base64.decode(Secrets.getWebSocketUrl(), Base64.DEFAULT))

// Photo
const val CONFIG_GRID_PHOTO_ITEMS = 7

// Notifications
const val CONFIG_NOTIFICATION_DEFAULT_CHANNEL_ID = "pura_default_channel"
const val CONFIG_NOTIFICATION_PUBLIC_CHANNEL_ID = "pura_public_channel"

// Yotpo
val CONFIG_YOTPO_API_KEY by lazy {
    // Decoded only on the first read, then cached for the rest of the process.
    String(Base64.decode(Secrets.getYotpoApiKey(), Base64.DEFAULT))
}

val CONFIG_YOTPO_GUID by lazy {
    String(Base64.decode(Secrets.getYotpoGuid(), Base64.DEFAULT))
}

// App Rating
val CONFIG_APP_RATING: AppRatingConfig by lazy {
    // Taken once on the first access, so later changes in FeatureFlags.Remote are not seen here.
    FeatureFlags.Remote.appRatingConfig
}

// Feature flags
@JvmField
val CONFIG_LAUNCH_DARKLY_KEY = String(Base64.decode(Secrets.getLaunchDarklyKey(), Base64.DEFAULT))

@JvmField
val SEGMENT_WRITE_KEY = String(Base64.decode(Secrets.getSegmentWriteKey(), Base64.DEFAULT))

val BRAZE_SDK_API_KEY = String(Base64.decode(Secrets.getBrazeSdkApiKey(), Base64.DEFAULT))

val FIREBASE_FCM_SENDER_ID = String(Base64.decode(Secrets.getFirebaseFCMsenderId(), Base64.DEFAULT))

const val CONFIG_TIME_FORMAT_PATTERN = "h:mm a"

val CONFIG_FRAGRANCE_API_BASE_URL = String(Base64.decode(Secrets.getFragranceAPIBaseUrl(), Base64.DEFAULT))

const val CONFIG_REFERRAL_POINTS_DIVISOR_DEFAULT = 40

val CONFIG_CAR_DIFFUSER_OTA_API_BASE_URL = String(Base64.decode(Secrets.getCarDiffuserOTAAPIBaseUrl(), Base64.DEFAULT))
val CONFIG_GOOGLE_API_KEY = String(Base64.decode(Secrets.getGoogleApiKey(), Base64.DEFAULT))

@JvmField
val DATADOG_TOKEN = String(Base64.decode(Secrets.getDatadogToken(), Base64.DEFAULT))
