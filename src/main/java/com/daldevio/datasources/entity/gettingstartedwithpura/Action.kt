/*
 * Pairs an action's type with its optional settings in ActionDetails.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

data class Action(
    val type: ActionTypeEnum,
    val details: ActionDetails
)
