/*
 * Maps fragrance intensity levels to short text codes, and fromValue maps a code back to its
 * level.
 */
package com.daldevio.base.analytics

enum class CarFragranceIntensity(val value: String) {
  OFF("off"),
  LOW("low"),
  MEDIUM("med"),
  HIGH("high");

  companion object {
    fun fromValue(value: String): CarFragranceIntensity {
      // Matching is exact and case-sensitive, so "MED" or an unknown code falls back to OFF.
      return entries.firstOrNull { it.value == value } ?: OFF
    }
  }
}
