/*
 * A named group with its own sequence, referenced by GroupedIconItem.
 */
package com.daldevio.datasources.entity.discover.items

data class Group(
    val id: String,
    val name: String,
    val sequence: Int
)
