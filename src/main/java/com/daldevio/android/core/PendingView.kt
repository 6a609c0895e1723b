/*
 * Lists pending views, each tagged with a distinct position from 0 to 4.
 */
package com.daldevio.android.core

enum class PendingView(
    val position: Int,
) {
    TUTORIAL(0),

    NOTIFICATION_PERMISSION(1),

    APP_RATING(2),

    AUTO_PAIRING(3),

    START_ONBOARDING(4)
}
