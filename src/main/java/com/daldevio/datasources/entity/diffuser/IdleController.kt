/*
 * A DiffuserController for bay type NONE that only carries an endTime.
 */
package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

class IdleController(val endTime: Long):DiffuserController(DiffuserBayType.NONE)
