/*
 * Exception with no message that carries an Int limit value for whoever catches it.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

class SchedulesLimitReachedException(
    val limit: Int,
) : Exception()
