/*
 * Shared string keys for attaching values to log entries, so callers name an attribute the same
 * way each time; each is a compile-time constant with no behavior.
 */
package com.daldevio.base.logging

object CommonLogAttributes {

    const val OLD_INDEX = "old_index"
    const val NEW_INDEX = "new_index"
    const val INDEX = "index"
    const val EMAIL = "email"
    /**
     * PURA_USER_ID and USER_ID are separate keys with different strings, so a log query on one
     * will not match entries written with the other.
     */
    const val PURA_USER_ID = "pura_user_id"
    const val ADDRESS_ID = "address_id"
    const val ORDER_ID = "order_id"
    const val LIST_ID = "list_id"
    const val LIST_TYPE = "list_type"
    const val ITEMS_COUNT = "items_count"
    const val FORCE_RELOAD = "force_reload"
    const val STATE = "state"
    const val STATUS = "status"
    const val OPTIONS = "options"
    const val NAME = "name"
    const val SUBSCRIPTION_ID = "subscription_id"
    const val SCHEDULE_ID = "schedule_id"
    const val USER_ID = "user_id"
    const val PRODUCT_VARIANT_ID = "product_variant_id"
    const val RESULT = "result"

}
