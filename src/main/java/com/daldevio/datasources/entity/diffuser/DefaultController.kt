/*
 * Passes its bay type straight to DiffuserController and adds no behaviour.
 */
package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

class DefaultController(
    bayType: DiffuserBayType,
) : DiffuserController(
    bayType,
)
