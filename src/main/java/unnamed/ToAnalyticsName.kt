package unnamed

import com.daldevio.base.analytics.AuthMethod
import com.daldevio.datasources.entity.auth.LoginType

/** The analytics input method of a sign-in type; email and password is the free-form method. */
fun LoginType.toAnalyticsName(): AuthMethod = when (this) {
    LoginType.GOOGLE -> AuthMethod.GOOGLE
    LoginType.FACEBOOK -> AuthMethod.FACEBOOK
    LoginType.EMAIL_AND_PASSWORD -> AuthMethod.FREE_FORM
}
