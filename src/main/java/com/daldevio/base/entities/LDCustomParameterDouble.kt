/*
 * Custom parameter that pairs its key with a Double value.
 */
package com.daldevio.base.entities

class LDCustomParameterDouble(key: String, val value: Double) : LDCustomParameter(key)
