package com.daldevio.rest.entity.request

import unnamed.FieldName

/**
 * Both bays are required; BayRequestEntity resolves from this package without an import.
 */
data class OnboardFinishRequestEntity(
        @FieldName("bay1") val bay1: BayRequestEntity,
        @FieldName("bay2") val bay2: BayRequestEntity,
        @FieldName("roomName") val roomName: String,
        @FieldName("roomType") val roomType: String,
        @FieldName("timezone") val timezone: String
)
