/*
 * Wraps the Braze SDK behind BrazeManager as one Koin singleton. It holds two pieces of state: the
 * last content-card list and a lazily fetched Braze client. initBraze hands a built configuration
 * to Braze.configure. Most other calls go through the brazeClient getter, which fetches and caches
 * Braze.getInstance on first use, while token registration and event logging read the cache
 * directly and do nothing while it is empty. Activity-bound calls skip silently once their weak
 * reference is cleared, and failures in session, in-app, identify and enable/disable calls are
 * logged rather than thrown.
 */
package com.daldevio.baseui.pushnotifications

import android.app.Activity
import android.app.Application
import com.braze.Braze
import com.braze.configuration.BrazeConfig
import com.braze.enums.NotificationSubscriptionType
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.cards.Card
import com.braze.models.outgoing.BrazeProperties
import com.braze.push.BrazeFirebaseMessagingService
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.firebase.messaging.RemoteMessage
import com.daldevio.base.entities.PuraUser
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.v
import com.daldevio.base.logging.w
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.BRAZE_SDK_API_KEY
import com.daldevio.base.utility.FIREBASE_FCM_SENDER_ID
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.koin.core.annotation.Single
import timber.log.Timber
import com.daldevio.base.R
import androidx.core.content.ContextCompat as ContextColors

/**
 * Koin creates one instance and hands it out wherever BrazeManager is requested, so all callers
 * share the card cache and client.
 */
@Single(binds = [BrazeManager::class])
internal class BrazeManagerImpl(private val application: Application) :
    BrazeManager,
    Loggable {
    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "BrazeManagerImpl"
    /**
     * Stays empty until a collector of observeContentCards receives its first update.
     */
    private var contentCards: List<Card> = emptyList()

    @Suppress("PropertyName")
    private var _brazeClient: Braze? = null
    /**
     * On first access, or after disableBraze, it fetches the instance for the application and
     * caches it.
     */
    private val brazeClient: Braze
        get() {
            val client = _brazeClient
            if (client != null) {
                return client
            }

            val newClient = Braze.getInstance(application)
            _brazeClient = newClient
            return newClient
        }

    override val currentContentCards: List<Card>
        get() = contentCards

    /**
     * Builds the configuration from shared constants and app resources, and does not touch the
     * cached client.
     */
    override fun initBraze() {
        val resources = application.resources

        val brazeConfigBuilder =
            BrazeConfig
                .Builder()
                .setApiKey(BRAZE_SDK_API_KEY)
                .setCustomEndpoint("sdk.iad-07.braze.com")
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey(FIREBASE_FCM_SENDER_ID)
                .setAdmMessagingRegistrationEnabled(false)
                .setHandlePushDeepLinksAutomatically(true)
                .setOptInWhenPushAuthorized(true)
                .setIsInAppMessageAccessibilityExclusiveModeEnabled(true)
                .setSmallNotificationIcon(resources.getResourceEntryName(R.drawable.ic_pura_small_notification_icon))
                .setTriggerActionMinimumTimeIntervalSeconds(5)
                .setIsLocationCollectionEnabled(false)
                .setNewsfeedVisualIndicatorOn(true)
                .setDefaultNotificationChannelName(resources.getString(R.string.notification_channel_braze_name))
                .setDefaultNotificationAccentColor(ContextColors.getColor(application, R.color.cream))

        // Initialize braze
        Braze.configure(application, brazeConfigBuilder.build())
    }

    /**
     * A cold flow: each collection registers its own subscriber and requests a refresh, so an
     * update follows soon after collection starts.
     */
    override fun observeContentCards(): Flow<ContentCardsUpdatedEvent> =
        callbackFlow {
            brazeClient.subscribeToContentCardsUpdates {
                // The cache is updated before sending, so currentContentCards already matches an
                // event by the time a collector sees it.
                contentCards = it.allCards
                trySend(it)
            }

            // Calling this triggers the content cards subscriber
            brazeClient.requestContentCardsRefresh()

            // awaitClose keeps the flow open until the collector cancels; on close it only logs.
            awaitClose { Timber.d(this@BrazeManagerImpl, message = "Closed Braze content card subscription") }
        }

    override fun requestContentCardsRefresh() {
        brazeClient.requestContentCardsRefresh()
    }

    override fun openSession(activityReference: CustomWeakReference<Activity>) {
        // If the activity has already been collected, this returns without opening a session or
        // logging.
        val activity = activityReference.get() ?: return

        try {
            Timber.i(this, "Opening Braze session", null, "openSession")
            brazeClient.openSession(activity)
        } catch (exception: Exception) {
            Timber.w(this, message = "Failed to open Braze session", t = exception, "openSession")
        }
    }

    override fun closeSession(activityReference: CustomWeakReference<Activity>) {
        val activity = activityReference.get() ?: return

        try {
            Timber.i(this, "Closing Braze session", null, "closeSession")
            brazeClient.closeSession(activity)
        } catch (exception: Exception) {
            Timber.w(this, message = "Failed to close Braze session", t = exception, "closeSession")
        }
    }

    override fun registerActivityForInAppMessages(activityReference: CustomWeakReference<Activity>) {
        val activity = activityReference.get()
        // Registration is skipped only when the weak reference has been cleared.
        if (activity == null) {
            Timber.v(this, message = "Skipping In-App registration, Braze In-App FF disabled")
            return
        }

        try {
            Timber.d(this, message = "Registering Braze In-App Messages")
            BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity)
        } catch (exception: Exception) {
            Timber.w(this, message = "Failed to register activity for Braze In-App messages", t = exception)
        }
    }

    override fun unregisterActivityForInAppMessages(activityReference: CustomWeakReference<Activity>) {
        val activity = activityReference.get() ?: return

        try {
            Timber.d(this, message = "Unregistering Braze In-App Messages")
            BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity)
        } catch (exception: Exception) {
            // Unregister failures are logged at verbose level, lower than the warning used for
            // register failures.
            Timber.v(
                this,
                message = "Failed to unregister activity from Braze In-App messages (might be expected)",
                t = exception,
            )
        }
    }

    override fun setPushNotificationSubscriptionType(notificationSubscriptionType: NotificationSubscriptionType) {
        // Does nothing when the SDK reports no current user, but it still creates the cached
        // client if none exists.
        brazeClient.currentUser?.setPushNotificationSubscriptionType(notificationSubscriptionType)
    }

    override fun registerPushNotificationsToken(newToken: String) {
        Timber.d(this, message = "Attempting to register push token")
        // Uses the cached field instead of the getter, so a token passed before any getter access,
        // or after disableBraze, is dropped.
        _brazeClient?.registeredPushToken = newToken
    }

    override fun handlePushNotification(message: RemoteMessage): Boolean {
        Timber.d(this, message = "Attempting to handle remote message via Braze")
        // The result is whatever the Braze messaging service reports for handling this message.
        return BrazeFirebaseMessagingService.handleBrazeRemoteMessage(application, message)
    }

    override fun isBrazePushNotification(message: RemoteMessage): Boolean {
        return BrazeFirebaseMessagingService.isBrazePushNotification(message)
    }

    override fun logCustomEvent(
        eventName: String,
        properties: Map<String, Any?>,
    ) {
        // Like token registration, this is dropped while no client is cached.
        _brazeClient?.logCustomEvent(eventName, BrazeProperties(properties))
    }

    override fun identifyBrazeUser(user: PuraUser) {
        try {
            val currentBrazeUserId = brazeClient.currentUser?.userId

            val firebaseUserId =
                user.firebaseUserId ?: run {
                    Timber.w(
                        this,
                        message = "Cannot identify Braze user, firebaseUserId is null.",
                        t = null,
                        "identifyBrazeUser",
                    )
                    return
                }

            // For example, a current id of "a" and a Firebase id of "b" leads to changeUser("b").
            // Matching ids only log. A null current id always counts as different.
            if (currentBrazeUserId != firebaseUserId) {
                Timber.i(
                    this,
                    message = "Changing Braze user from $currentBrazeUserId to $firebaseUserId",
                    t = null,
                    "identifyBrazeUser",
                )
                brazeClient.changeUser(firebaseUserId)
            } else {
                Timber.v(
                    this,
                    message = "Braze user ID $firebaseUserId already set.",
                    t = null,
                    "identifyBrazeUser",
                )
            }

            // Blank emails such as "" or "  " are skipped, leaving any stored email unchanged.
            user.email?.takeIf { it.isNotBlank() }?.let { email ->
                brazeClient.currentUser?.setEmail(email)
            }
        } catch (exception: Exception) {
            Timber.e(
                this,
                message = "Failed to identify Braze user ${user.firebaseUserId}",
                t = exception,
                "identifyBrazeUser",
            )
        }
    }

    override fun disableBraze() {
        try {
            Timber.i(this, message = "Disabling Braze SDK", t = null, "disableBraze")
            Braze.disableSdk(application)
            // The cached client is dropped only when disabling succeeds, so the next getter access
            // fetches a fresh instance.
            _brazeClient = null
        } catch (exception: Exception) {
            Timber.e(this, message = "Failed to disabled Braze SDK", t = exception, "disableBraze")
        }
    }

    override fun enableBraze() {
        try {
            Timber.i(this, message = "Enabling Braze SDK", t = null, "enableBraze")
            // The cached client is not restored here; the next brazeClient access refills it.
            Braze.enableSdk(application)
        } catch (exception: Exception) {
            Timber.e(this, message = "Failed to enable Braze SDK", t = exception, "enableBraze")
        }
    }
}
