/*
 * An enum with two car fragrance control action notifications: fragrance inserted or fragrance
 * removed.
 */
package com.daldevio.cardiffusercontrol

enum class CarFragranceControlActionNotification {
    FRAGRANCE_INSERTED, FRAGRANCE_REMOVED,
}
