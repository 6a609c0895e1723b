/*
 * Groups a title, Compose colors for the title and for card text and background, card items and a
 * footer.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

data class GettingStartedWithPuraContent(
    val title: String,
    val titleColor: Color,
    val cardBackgroundColor: Color,
    val cardCategoryTextColor: Color,
    val cardTitleTextColor: Color,
    val cardItems: List<CardItem>,
    val footer: Footer
)
