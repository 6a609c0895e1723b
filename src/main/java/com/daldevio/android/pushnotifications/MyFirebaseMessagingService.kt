/*
 * Handles incoming Firebase push messages and token refreshes. A message the Braze manager
 * recognises goes to it only while the user session reports signed in, and is dropped otherwise.
 * Every other message goes to the base class. Each new token is passed to the Braze manager for
 * registration.
 */
package com.daldevio.android.pushnotifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.baseui.pushnotifications.BrazeManager
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService(), Loggable, KoinComponent {
    override val domain: Domain = Domain.FIREBASE
    override val fileName: String = "MyFirebaseMessagingService"

    /**
     * Both dependencies are resolved lazily from Koin on first use, so Koin must be started before
     * a message or token arrives.
     */
    private val brazeManager: BrazeManager by inject()
    private val userSessionManager: UserSessionManager by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (brazeManager.isBrazePushNotification(remoteMessage)) {
            // runBlocking holds the calling thread until the sign-in check and the handling
            // finish.
            runBlocking {
                // Gated on being logged in
                if (userSessionManager.isSignedIn()) {
                    brazeManager.handlePushNotification(remoteMessage)
                }
            }
        } else {
            super.onMessageReceived(remoteMessage)
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        // The token itself is a credential and is kept out of the log
        Timber.i(this, "New token received")
        brazeManager.registerPushNotificationsToken(refreshedToken)
    }
}
