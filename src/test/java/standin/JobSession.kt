package standin

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.usersession.UserSessionScope
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform

/**
 * The job tests' common start: signs up and in as a new email user (address "<emailPrefix>-<uuid>@example.com") through the
 * app's AuthRepository and the stand-ins, then claims a wall diffuser named "Office" with lavender in bay 1; returns its MAC.
 */
fun signUpAndClaimOfficeDiffuser(emailPrefix: String): String = runBlocking {
    val auth = KoinPlatform.getKoin().get<AuthRepository>()
    val email = "$emailPrefix-${UUID.randomUUID()}@example.com"
    val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
    val code = AccountStore.codeSentTo(email)!!
    auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
    auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
    val login = auth.signIn(email, "Secret-123") as AuthEvent.LoginSuccessful
    val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()
    val onboarding = UserSessionScope.getOrCreateScope().get<DeviceOnboardingRepository>()
    onboarding.preclaimDevice(claimingToken = mac, modelCode = DiffuserModel.PURA_4.modelCode)
    onboarding.getDeviceProvisionData(mac)
    onboarding.onboardBegin(mac, "SN-$mac", "wall", DiffuserVersion(4, 0), DiffuserVersion(6, 1, 0), "Home Wi-Fi", login.user.puraUserId!!)
    onboarding.onboardFinish(mac, EmojiString("Office"), "office", DiffuserLocation(), "America/New_York", "LAV", "0")
    mac
}
