/*
 * Runtime error for a failed cast; it keeps the key and event type, and the class name goes only
 * into the message.
 */
package com.daldevio.firebase.rx

import unnamed.StoreEventType

/**
 * With a class given, "bad value" and String become "bad value | String".
 */
class RxFirebaseCastException(
    message: String,
    clazz: Class<*>? = null,
    val key: String? = null,
    cause: Throwable? = null,
    val eventType: StoreEventType? = null,
) : RuntimeException(message + if (clazz != null) " | ${clazz.simpleName}" else "", cause)
