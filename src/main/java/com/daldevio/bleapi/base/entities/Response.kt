/*
 * Common contract for typed responses: each one exposes an integer ack value.
 */
package com.daldevio.bleapi.base.entities

interface Response {
    val ack: Int
}
