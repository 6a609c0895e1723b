/*
 * Connection state, sent by its text as the "status" property of CarFragranceUpdate.
 */
package com.daldevio.base.analytics

enum class CarFragranceStatus(val value: String) {
  CONNECT("Connect"),
  DISCONNECT("Disconnect")
}
