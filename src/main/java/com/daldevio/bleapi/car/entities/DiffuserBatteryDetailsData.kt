/*
 * Holds a diffuser's battery level and charging state; each is null when not set.
 */
package com.daldevio.bleapi.car.entities

data class DiffuserBatteryDetailsData(
    val level:Int?=null,
    val charging:Int?=null,
)
