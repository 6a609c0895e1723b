package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

/**
 * This controller always passes null as the second DiffuserController argument.
 */
class ScheduleController(val scheduleId: String, bayType: DiffuserBayType) :
    DiffuserController(bayType, null)
