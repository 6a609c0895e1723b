/*
 * Subscription product intents, each holding its text label in value.
 */
package com.daldevio.base.analytics

enum class SubscriptionProductIntent(val value: String) {
    //event variants
    SWAP("Swap fragrance"),
    ADD_TO_QUEUE("Add to queue"),
    ADD_TO_LIST("Add to list"),
    ADD_TO_ORDER("Add to order"),
    SUBSCRIBE("Subscribe")
}
