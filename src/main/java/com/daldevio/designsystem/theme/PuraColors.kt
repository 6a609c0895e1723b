/*
 * Holds the fourteen theme colors, each in its own Compose snapshot state, behind read-only
 * getters and explicit setters. A composable that reads one getter subscribes only to that color's
 * state, so changing a single color invalidates just its readers. copy captures the current values
 * in an independent instance. update pushes every value of another instance into this one through
 * the setters, so a provider can keep one object identity while its colors change.
 */
package com.daldevio.designsystem.theme

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Marked Stable because every read goes through snapshot state, so Compose is notified of each
 * change made by the setters.
 */
@Stable
class PuraColors(
    background: Color,
    onBackground: Color,
    backgroundSecondary: Color,
    surface: Color,
    onSurface: Color,
    textPrimary: Color,
    textSecondary: Color,
    button: Color,
    buttonFilled: Color,
    onButton: Color,
    error: Color,
    onError: Color,
    hyperlink: Color,
    divider: Color,
) {
    /**
     * Each field wraps one constructor argument. The public getters below expose only the current
     * value, never the state itself.
     */
    private val backgroundState = mutableStateOf(background)
    private val onBackgroundState = mutableStateOf(onBackground)
    private val backgroundSecondaryState = mutableStateOf(backgroundSecondary)
    private val surfaceState = mutableStateOf(surface)
    private val onSurfaceState = mutableStateOf(onSurface)
    private val textPrimaryState = mutableStateOf(textPrimary)
    private val textSecondaryState = mutableStateOf(textSecondary)
    private val buttonState = mutableStateOf(button)
    private val buttonFilledState = mutableStateOf(buttonFilled)
    private val onButtonState = mutableStateOf(onButton)
    private val errorState = mutableStateOf(error)
    private val onErrorState = mutableStateOf(onError)
    private val hyperlinkState = mutableStateOf(hyperlink)
    private val dividerState = mutableStateOf(divider)

    val background: Color
        get() = backgroundState.value

    val onBackground: Color
        get() = onBackgroundState.value

    val backgroundSecondary: Color
        get() = backgroundSecondaryState.value

    val surface: Color
        get() = surfaceState.value

    val onSurface: Color
        get() = onSurfaceState.value

    val textPrimary: Color
        get() = textPrimaryState.value

    val textSecondary: Color
        get() = textSecondaryState.value

    val button: Color
        get() = buttonState.value

    val buttonFilled: Color
        get() = buttonFilledState.value

    val onButton: Color
        get() = onButtonState.value

    val error: Color
        get() = errorState.value

    val onError: Color
        get() = onErrorState.value

    val hyperlink: Color
        get() = hyperlinkState.value

    val divider: Color
        get() = dividerState.value

    /**
     * Reads each getter once, so the result holds the colors as they are at the call and shares no
     * state with this instance. Later setter calls on either instance do not affect the other.
     */
    fun copy(): PuraColors {
        return PuraColors(
            background,
            onBackground,
            backgroundSecondary,
            surface,
            onSurface,
            textPrimary,
            textSecondary,
            button,
            buttonFilled,
            onButton,
            error,
            onError,
            hyperlink,
            divider
        )
    }

    /**
     * Under the default structural equality policy of mutableStateOf, setting a color equal to the
     * current one does not invalidate readers. This holds for every setter below.
     */
    fun setBackground(color: Color) {
        this.backgroundState.value = color
    }

    fun setOnBackground(color: Color) {
        this.onBackgroundState.value = color
    }

    fun setBackgroundSecondary(color: Color) {
        this.backgroundSecondaryState.value = color
    }

    fun setSurface(color: Color) {
        this.surfaceState.value = color
    }

    fun setOnSurface(color: Color) {
        this.onSurfaceState.value = color
    }

    fun setTextPrimary(color: Color) {
        this.textPrimaryState.value = color
    }

    fun setTextSecondary(color: Color) {
        this.textSecondaryState.value = color
    }

    fun setButton(color: Color) {
        this.buttonState.value = color
    }

    fun setButtonFilled(color: Color) {
        this.buttonFilledState.value = color
    }

    fun setOnButton(color: Color) {
        this.onButtonState.value = color
    }

    fun setError(color: Color) {
        this.errorState.value = color
    }

    fun setOnError(color: Color) {
        this.onErrorState.value = color
    }

    fun setHyperlink(color: Color) {
        this.hyperlinkState.value = color
    }

    fun setDivider(color: Color) {
        this.dividerState.value = color
    }

    /**
     * Copies all fourteen colors in turn. Each assignment is a separate state write, and only
     * colors that differ from the current ones invalidate their readers.
     */
    fun update(other: PuraColors) {
        setBackground(other.background)
        setOnBackground(other.onBackground)
        setBackgroundSecondary(other.backgroundSecondary)
        setSurface(other.surface)
        setOnSurface(other.onSurface)
        setTextPrimary(other.textPrimary)
        setTextSecondary(other.textSecondary)
        setButton(other.button)
        setButtonFilled(other.buttonFilled)
        setOnButton(other.onButton)
        setError(other.error)
        setOnError(other.onError)
        setHyperlink(other.hyperlink)
        setDivider(other.divider)
    }
}
