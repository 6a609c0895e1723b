/*
 * Lets command types expose an integer command code through one shared property.
 */
package com.daldevio.bleapi.base.entities

interface Command {
    val cmd: Int
}
