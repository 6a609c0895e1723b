/*
 * Holds one view element's position, size, type and optional name, selector and child elements; id
 * gets a random UUID when omitted.
 */
package com.seldevel

import java.util.UUID
import unnamed.ElementSelector
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ViewElement(
    val id: UUID = UUID.randomUUID(),
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val type: String,
    val displayName: String?,
    val selector: ElementSelector?,
    val children: List<ViewElement>?,
    )
