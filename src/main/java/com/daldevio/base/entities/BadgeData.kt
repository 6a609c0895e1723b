package com.daldevio.base.entities

import android.graphics.Color

import androidx.annotation.Keep
import androidx.compose.ui.graphics.Color as ComposeColor

import unnamed.JsonName

/**
 * getColor throws IllegalArgumentException when color is not a string Color.parseColor accepts,
 * such as "#RRGGBB".
 */
@Keep
data class BadgeData(@JsonName("text") val text: String, @JsonName("color") private val color: String) {
    // Parses the stored color string into a Compose color
    fun getColor(): ComposeColor = ComposeColor(Color.parseColor(color))
}
