/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is first logged as an
 * analytics event built from its data map, then passed to the base class. It is then forwarded to
 * Braze's handler only when Braze recognises the message and the remote notifications flag selects
 * Braze for push. New registration tokens are only logged, through a Timber extension that takes
 * this Loggable instance.
 */
package com.daldevio.android.utility

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.PushNotificationReceived
import com.daldevio.base.entities.isBrazeForPush
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import timber.log.Timber
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Handles push notifications from Firebase cloud messaging service.
 */
class MyFirebaseMessagingService : FirebaseMessagingService(), Loggable, KoinComponent {
    override val domain: Domain
        get() = Domain.FIREBASE

    private val analyticsRepository by inject<AnalyticsRepository>()

    override val fileName: String
        get() = "MyFirebaseMessagingService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        analyticsRepository.logEvent(PushNotificationReceived(remoteMessage.data.toString()))
        super.onMessageReceived(remoteMessage)

        // Both checks must pass; otherwise nothing beyond the analytics event and the base class
        // call happens for the message.
        if (BrazeFirebaseMessagingService.isBrazePushNotification(remoteMessage) && FeatureFlags.Remote.getNotificationsSdkVariation.isBrazeForPush()) {
            BrazeFirebaseMessagingService.handleBrazeRemoteMessage(
                this,
                remoteMessage,
            )
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Timber.i(this, "New token received $refreshedToken")
    }
}
