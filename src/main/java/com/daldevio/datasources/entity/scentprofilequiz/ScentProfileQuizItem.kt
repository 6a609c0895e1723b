package com.daldevio.datasources.entity.scentprofilequiz

/**
 * Data class representing a single quiz item
 */
data class ScentProfileQuizItem(
    val id: Long,
    val description: String,
    val imageUrl: String,
    val title: String? = null,
    val isSelected: Boolean = false
)
