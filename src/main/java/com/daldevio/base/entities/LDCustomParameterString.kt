/*
 * Custom parameter that pairs its key with a String value.
 */
package com.daldevio.base.entities

class LDCustomParameterString(key: String, val value: String) : LDCustomParameter(key)
