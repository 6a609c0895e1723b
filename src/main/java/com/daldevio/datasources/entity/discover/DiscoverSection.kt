/*
 * Pairs a section type and title with its content items.
 */
package com.daldevio.datasources.entity.discover

data class DiscoverSection(
    val type: DiscoverSectionType,
    val title: String,
    val content: List<DiscoverSectionItem>
)
