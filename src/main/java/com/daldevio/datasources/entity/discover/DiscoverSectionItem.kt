/*
 * Open base type for section items whose open properties subclasses can override, with an optional
 * action.
 */
package com.daldevio.datasources.entity.discover

import com.daldevio.datasources.entity.discover.items.ItemAction

open class DiscoverSectionItem(
    open val id: String,
    open val type: DiscoverSectionType,
    open val sequence: Int,
    open val action: ItemAction?,
)
