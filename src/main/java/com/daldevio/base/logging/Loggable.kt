/*
 * Supplies the domain and file name that the Loggable logging overloads attach.
 */
package com.daldevio.base.logging

interface Loggable {
  val domain: Domain
  val fileName: String
}
