/*
 * Maps exact info messages from bay data lookups to a status; any other message, including null,
 * yields null.
 */
package com.daldevio.datasources.entity.diffuser

enum class BayDataStatus {
  INVALID_DATA,
  DATA_NOT_FOUND;

  companion object {
    private const val INFO_INVALID_DATA = "fragranceApi error"
    private const val INFO_FRAGRANCE_NOT_FOUND = "fragrance not found"

    /**
     * Matching is exact and case-sensitive.
     */
    fun fromMessage(infoMessage: String?): BayDataStatus? =
        when (infoMessage) {
          INFO_INVALID_DATA -> BayDataStatus.INVALID_DATA
          INFO_FRAGRANCE_NOT_FOUND -> BayDataStatus.DATA_NOT_FOUND
          else -> null
        }
  }
}
