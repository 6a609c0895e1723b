/*
 * Serializable enum of three strategies whose serialized forms are the lowercase names set by
 * SerialName.
 */
package com.daldevio.base.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WebViewAuthStrategy {
    @SerialName("none")
    NONE,

    @SerialName("multipass")
    MULTIPASS,

    @SerialName("authentication")
    AUTHENTICATION,
}
