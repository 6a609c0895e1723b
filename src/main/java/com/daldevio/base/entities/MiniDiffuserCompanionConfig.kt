/*
 * Serializable settings that pair an enabled flag with a whole-number timer duration.
 */
package com.daldevio.base.entities

import kotlinx.serialization.Serializable

@Serializable
data class MiniDiffuserCompanionConfig(val isEnabled: Boolean, val timerDurationInSeconds: Int)
