/*
 * Shared opacity fractions for disabled content, shadows and full transparency.
 */
package com.daldevio.designsystem.theme

object Dimen {
    const val disabledAlpha = 0.4f
    const val shadowAlpha = 0.02f
    const val alpha = 0.0f
}
