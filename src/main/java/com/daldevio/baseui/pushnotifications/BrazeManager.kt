/*
 * Contract for the app's Braze integration: SDK setup and enable/disable, content-card observation
 * and refresh, activity-scoped sessions and in-app message registration, push subscription, tokens
 * and messages, custom events, and user identification. Activity arguments come as
 * CustomWeakReference values, so implementations can skip work once the activity is gone.
 */
package com.daldevio.baseui.pushnotifications

import android.app.Activity
import com.braze.enums.NotificationSubscriptionType
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.cards.Card
import com.google.firebase.messaging.RemoteMessage
import com.daldevio.base.entities.PuraUser
import com.daldevio.base.utility.CustomWeakReference
import kotlinx.coroutines.flow.Flow

interface BrazeManager {
    /**
     * The last card list delivered to observers; BrazeManagerImpl fills it only from
     * observeContentCards.
     */
    val currentContentCards: List<Card>

    fun initBraze()

    fun observeContentCards(): Flow<ContentCardsUpdatedEvent>

    fun requestContentCardsRefresh()

    fun openSession(activityReference: CustomWeakReference<Activity>)

    fun closeSession(activityReference: CustomWeakReference<Activity>)

    fun setPushNotificationSubscriptionType(notificationSubscriptionType: NotificationSubscriptionType)

    fun registerPushNotificationsToken(newToken: String)

    fun handlePushNotification(message: RemoteMessage): Boolean

    fun isBrazePushNotification(message: RemoteMessage): Boolean

    fun registerActivityForInAppMessages(activityReference: CustomWeakReference<Activity>)

    fun unregisterActivityForInAppMessages(activityReference: CustomWeakReference<Activity>)

    fun logCustomEvent(
        eventName: String,
        properties: Map<String, Any?>,
    )

    fun identifyBrazeUser(user: PuraUser)

    fun disableBraze()

    fun enableBraze()
}
