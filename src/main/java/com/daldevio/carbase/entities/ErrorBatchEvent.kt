/*
 * Carries one device's error code and description as a batch event.
 */
package com.daldevio.carbase.entities

/**
 * The synthesized time defaults to construction time in milliseconds.
 */
data class ErrorBatchEvent(
    override val deviceId: String,
    val eventType: String = "error",
    val errorCode: Int,
    val errorDescription: String,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
) : BatchEvent(deviceId)
