package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

/**
 * Single shared instance with bay type NONE.
 */
data object AwayModeController : DiffuserController(DiffuserBayType.NONE)
