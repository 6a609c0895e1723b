/*
 * Carries a new password and a confirmation code as one value with field-wise equality.
 */
package unnamed

data class UserChangePasswordData(
    val newPassword: String,
    val confirmationCode: String
)
