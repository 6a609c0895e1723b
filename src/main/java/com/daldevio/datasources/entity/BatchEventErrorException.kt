/*
 * Exception with a required message and the car diffuser involved, possibly null.
 */
package com.daldevio.datasources.entity

import com.daldevio.datasources.entity.diffuser.CarDiffuser

class BatchEventErrorException(
    override val message: String,
    val carDiffuser: CarDiffuser?,
) : Exception()
