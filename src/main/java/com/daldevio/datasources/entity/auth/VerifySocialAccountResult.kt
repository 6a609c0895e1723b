/*
 * Two outcomes of a social sign-in account check: an existing account with its user id, or an
 * incomplete one with optional names.
 */
package com.daldevio.datasources.entity.auth

sealed class VerifySocialAccountResult : VerifyAccountResult() {
  data class AccountExists(
      val userId: String,
      override val email: String,
  ) : VerifySocialAccountResult()

  data class AccountIncomplete(
      override val email: String,
      val cognitoUsername: String,
      val firstName: String?,
      val lastName: String?
  ) : VerifySocialAccountResult()
}
