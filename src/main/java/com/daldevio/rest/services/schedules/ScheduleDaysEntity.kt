package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * One non-null flag per weekday, Sunday first, which positional construction must follow.
 */
data class ScheduleDaysEntity(
        @rdf("sunday") val sunday: Boolean,
        @rdf("monday") val monday: Boolean,
        @rdf("tuesday") val tuesday: Boolean,
        @rdf("wednesday") val wednesday: Boolean,
        @rdf("thursday") val thursday: Boolean,
        @rdf("friday") val friday: Boolean,
        @rdf("saturday") val saturday: Boolean
)
