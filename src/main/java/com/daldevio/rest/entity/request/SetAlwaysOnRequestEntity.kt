package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * The hba key is "bay", so renaming bayIndex leaves that key unchanged.
 */
data class SetAlwaysOnRequestEntity(
    @field:hba("bay")
    val bayIndex: Int
)
