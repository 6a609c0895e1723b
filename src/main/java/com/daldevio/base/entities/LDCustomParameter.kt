/*
 * Sealed base for keyed custom parameters; its subclasses add typed values.
 */
package com.daldevio.base.entities

sealed class LDCustomParameter(val key: String)
