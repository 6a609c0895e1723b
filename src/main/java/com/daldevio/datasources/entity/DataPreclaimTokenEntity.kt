/*
 * Holds an optional access token and an expiration kept internally as epoch milliseconds.
 */
package com.daldevio.datasources.entity

import java.util.Date

class DataPreclaimTokenEntity (
    val accessToken: String? = null,
    private var expirationMs: Long = 0L,
) {
    /**
     * Each get builds a new Date from the stored milliseconds; set keeps only the given Date's
     * time.
     */
    var expiration: Date
        get() {
            return Date(expirationMs)
        }
        set(value) { expirationMs = value.time }
}
