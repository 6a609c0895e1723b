package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

/**
 * Single shared instance with bay type NONE and null as the second argument.
 */
data object AwayModeController : DiffuserController(type = DiffuserBayType.NONE, null)
