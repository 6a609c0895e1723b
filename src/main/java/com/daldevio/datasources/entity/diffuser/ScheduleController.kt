/*
 * A DiffuserController bound to one bay and tagged with a schedule identifier.
 */
package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

class ScheduleController(val scheduleId: String, bayType: DiffuserBayType) :
    DiffuserController(bayType)
