/*
 * User data contract: names arrive as an Observable of Optional values, while email updates,
 * account creation and session clearing are suspend calls, with createAccount returning referral
 * data.
 */
package unnamed

import com.daldevio.base.rx.Optional
import io.reactivex.Observable
import com.daldevio.datasources.entity.UserReferralDataEntity as ReferralDataEntity

interface UserRepository {
    public abstract fun observeUserName(userId: String): Observable<Optional<String>>

    public abstract suspend fun updateContactEmails(email: String, emails: String?): Unit

    public abstract suspend fun createAccount(
        email: String,
        firstName: String?,
        lastName: String?,
    ): ReferralDataEntity

    public abstract suspend fun clearSession(): Unit
}
