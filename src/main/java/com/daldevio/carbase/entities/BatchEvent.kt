/*
 * Common base type that gives each batch event its device id.
 */
package com.daldevio.carbase.entities

abstract class BatchEvent(
    open val deviceId: String
)
