/*
 * Exception whose message reports an expected class against an actual class by canonical name,
 * printing null when no actual class is given.
 */
package com.daldevio.datasources.entity.diffuser

class IllegalDiffuserTypeException(
  expectedClass: Class<*>, actualClass: Class<*>?
) : Exception(
  "Illegal diffuser type. Expected: ${expectedClass.canonicalName}; " +
      "Actual: ${actualClass?.canonicalName}"
)
