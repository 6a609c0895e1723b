/*
 * Enumerates two account security events: a password change and a needed confirmation.
 */
package unnamed

enum class AccountSecurityEvent {
    PASSWORD_CHANGED,
    CONFIRMATION_NEEDED
}
