/*
 * Ignores its argument and always returns null, so it fits wherever an (Any?) -> Any? is expected.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

internal val ReturnNull: (Any?) -> Nothing? = { null }
