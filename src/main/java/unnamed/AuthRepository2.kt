/*
 * Declares an authentication contract built on suspend functions. The password reset calls return
 * an AccountSecurityEvent, and the sign-in, registration and code-verification calls return a
 * LoginResult. Sign-out and session clearing return nothing, and getSession is the only member
 * that is not suspending.
 */
package unnamed

import android.app.Activity
import com.daldevio.base.utility.CustomWeakReference

interface AuthRepository2 {
    suspend fun requestPasswordReset(email: String): AccountSecurityEvent
    /**
     * Takes only the new password and the verification code, with no email, unlike
     * requestPasswordReset.
     */
    suspend fun resetPassword(newPassword: String, verificationCode: String): AccountSecurityEvent

    @Deprecated("Use verifyLegacyCode from email and password for new code system instead.")
    suspend fun verifyLegacyCode(email: String, password: String, verificationCode: String): LoginResult
    suspend fun signIn(email: String, password: String): LoginResult
    suspend fun signOut()

    suspend fun clearSession()

    @Deprecated("Use register for the new code system instead.")
    suspend fun registerLegacy(firstName: String, lastName: String, email: String, password: String): LoginResult

    @Deprecated("Use signIn for the new code system instead.")
    suspend fun loginLegacy(email: String, password: String): LoginResult

    @Deprecated("Use signInWithGoogle for the new code system instead.")
    suspend fun signInLegacy(email: String, password: String): LoginResult

    /**
     * Social sign-in gets the Activity through a CustomWeakReference instead of holding it
     * directly.
     */
    @Deprecated("Use signInWithGoogle for the new code system instead.")
    suspend fun signInWithGoogle(activityReference: CustomWeakReference<Activity>): LoginResult

    @Deprecated("Use signInWithFacebook for the new code system instead.")
    suspend fun signInWithFacebook(activityReference: CustomWeakReference<Activity>): LoginResult

    fun getSession(): l97
}
