package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * Every event shares type T; mixing subtypes needs T to be BatchEventRequestEntity itself.
 */
data class CarCommonBatchEventsRequestEntity<T: BatchEventRequestEntity>(
    @field:rdf("events")
    val events: List<T>,
)
