package com.daldevio.base.utility

import java.util.UUID

/**
 * Wrapper that gives a list item a stable, unique identity even when its value changes.
 *
 * Unless one is supplied, the key is generated once, when the wrapper itself is constructed,
 * and never changes for the lifetime of that wrapper.
 */
data class IdentifiableListItem<T>(
    val value: T,
    val uniqueId: String = UUID.randomUUID().toString(),
)
