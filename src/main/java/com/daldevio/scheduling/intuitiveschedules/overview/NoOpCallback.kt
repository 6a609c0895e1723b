package com.daldevio.scheduling.intuitiveschedules.overview

// Yields null for every item.
object NoOpCallback : (Any?) -> Nothing? {
    /**
     * The Nothing? return type allows only null; the input is ignored.
     */
    override fun invoke(item: Any?): Nothing? = null
}
