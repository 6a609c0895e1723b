/*
 * Holds a footer's title and clickable text, each with its own color, plus its Action.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

data class Footer (
    val title: String,
    val titleTextColor: Color,
    val clickableText: String,
    val clickableTextColor: Color,
    val action: Action
)
