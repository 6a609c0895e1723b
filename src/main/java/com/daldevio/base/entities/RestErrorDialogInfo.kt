/*
 * Data for an error dialog: an optional Int title, a message and an optional extra URL.
 */
package com.daldevio.base.entities

data class RestErrorDialogInfo(
    val title: Int?,
    val message: String,
    val extraUrl: String? = null
)
