/*
 * Pairs a text value with the bay type it belongs to, if any.
 */
package com.daldevio.designsystem.components

import com.daldevio.base.entities.DiffuserBayType

data class AnimatedBayText(
    val selectedBayType: DiffuserBayType?,
    val value: String,
)
