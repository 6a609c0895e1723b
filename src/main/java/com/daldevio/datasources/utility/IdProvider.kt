/*
 * Supplies identifiers as the current time in whole seconds since the epoch.
 */
package com.daldevio.datasources.utility

import org.koin.core.annotation.Factory

@Factory
class IdProvider {
    fun generateId(): Long = System.currentTimeMillis() / 1000
}
