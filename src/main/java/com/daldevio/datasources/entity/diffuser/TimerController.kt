/*
 * A DiffuserController for a given bay type that adds no members.
 */
package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

class TimerController(
    bayType: DiffuserBayType,
): DiffuserController(bayType)
