/*
 * Two outcomes of an email account check: the account already exists, or confirmation is needed,
 * with the session id to continue it.
 */
package com.daldevio.datasources.entity.auth

sealed class VerifyEmailAccountResult : VerifyAccountResult() {
  data class AccountExists(override val email: String) : com.daldevio.datasources.entity.auth.VerifyEmailAccountResult()

  data class EmailConfirmationNeeded(
      override val email: String, val sessionId: String) :
      com.daldevio.datasources.entity.auth.VerifyEmailAccountResult()
}
