/*
 * Custom parameter that pairs its key with a Boolean value.
 */
package com.daldevio.base.entities

class LDCustomParameterBoolean(key: String, val value: Boolean) : LDCustomParameter(key)
