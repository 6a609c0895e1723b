/*
 * A closed set of five size cases, each a data class whose only property is its wrapWidth flag,
 * which defaults to false.
 */
package com.daldevio.designsystem.components

/**
 * Button size variants.
 */
sealed class ButtonSize {
    /**
     * Each case must supply this, and data class equality compares it, so Small(true) does not
     * equal Small().
     */
    abstract val wrapWidth: Boolean

    data class Small(override val wrapWidth: Boolean = false) : ButtonSize()
    
    data class Medium(override val wrapWidth: Boolean = false) : ButtonSize()
    
    data class Large(override val wrapWidth: Boolean = false) : ButtonSize()
    
    data class Compact(override val wrapWidth: Boolean = false) : ButtonSize()
    
    data class Custom(override val wrapWidth: Boolean = false) : ButtonSize()
}
