/*
 * Runs block directly in the caller's coroutine and suspends until it returns.
 */
package com.daldevio.bleapi.base

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.bleCommandJob(block: suspend () -> Unit) {
    block()
}
