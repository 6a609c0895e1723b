/*
 * Holds one footer text, its color and an associated Action.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

data class FooterDetails (
val text: String,
val textColor: Color,
val action: Action
)
