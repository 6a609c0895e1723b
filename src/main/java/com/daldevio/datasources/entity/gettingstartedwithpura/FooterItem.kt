/*
 * Pairs a footer type with its details as one immutable value.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

data class FooterItem(
    val type: FooterTypeEnum,
    val details: FooterDetails,
)
