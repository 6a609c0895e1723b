/*
 * Pairs a header type with its details as one immutable value.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

data class Header(
    val type: HeaderTypeEnum,
    val details: HeaderDetails,
)
