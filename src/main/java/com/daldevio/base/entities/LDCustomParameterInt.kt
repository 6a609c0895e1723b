/*
 * Custom parameter that pairs its key with an Int value.
 */
package com.daldevio.base.entities

class LDCustomParameterInt(key: String, val value: Int) : LDCustomParameter(key)
