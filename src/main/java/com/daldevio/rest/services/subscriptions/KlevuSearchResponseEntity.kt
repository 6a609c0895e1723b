package com.daldevio.rest.services.subscriptions

import unnamed.zaj

/**
 * Both fields are non-null with no defaults, so every instance must supply them.
 */
data class KlevuSearchResponseEntity(
    @zaj("records") val records: List<KlevuRecordDto>,
    @zaj("totalRecordsCount") val totalRecordsCount: Int
)
