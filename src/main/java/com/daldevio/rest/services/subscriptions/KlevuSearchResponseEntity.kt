/*
 * Gson-mapped search reply: the "records" list plus the server's total count, which may exceed the
 * records in one page.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class KlevuSearchResponseEntity(
    @SerializedName("records") val records: List<KlevuRecordDto>,
    @SerializedName("totalRecordsCount") val totalRecordsCount: Int
)
