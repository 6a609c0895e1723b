/*
 * Holds one item's text content, its Compose colors, and its header and footer.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

data class ItemDetails(
    val titleTextColor: Color,
    val categoryTextColor: Color,
    val content: String,
    val contentTextColor: Color,
    val header: Header,
    val footer: FooterItem
)
