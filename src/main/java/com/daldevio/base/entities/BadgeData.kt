package com.daldevio.base.entities

import android.graphics.Color

import androidx.annotation.Keep
import androidx.compose.ui.graphics.Color as ComposeColor

import com.google.gson.annotations.SerializedName

/**
 * getColor throws IllegalArgumentException when color is not a string Color.parseColor accepts,
 * such as "#RRGGBB".
 */
@Keep
data class BadgeData(@SerializedName("text") val text: String, @SerializedName("color") private val color: String) {
    // Parses the stored color string into a Compose color
    fun getColor(): ComposeColor = ComposeColor(Color.parseColor(color))
}
