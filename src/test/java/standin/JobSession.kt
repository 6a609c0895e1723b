package standin

import com.daldevio.android.ComposeScreen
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
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.shadows.ShadowLooper

/**
 * The job tests' common start: signs up and in as a new email user (address "<emailPrefix>-<uuid>@example.com") through the
 * app's AuthRepository and the stand-ins, then claims a wall diffuser named "Office" with lavender in bay 1; returns its MAC.
 * The main thread then catches up with what the claim left for it: its own first list load (answered before the finish), which
 * could otherwise land after a test clears or reloads the list.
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
}.also { ComposeScreen.settle() }

/**
 * As [signUpAndClaimOfficeDiffuser], then a new session, as the app's next start has (the claim's first list load may be answered
 * before its finish), once that session's diffuser list holds the diffuser as "Office" (its load starts the device-state feed).
 */
fun signUpAndClaimOfficeDiffuserInNewSession(emailPrefix: String): String {
    val mac = signUpAndClaimOfficeDiffuser(emailPrefix)
    closeSession()
    val devices = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>()
    val end = System.currentTimeMillis() + 25_000
    while (devices.getHomeDiffuser(mac).blockingGet().let { it.isEmpty() || it.get().diffuserName.name.value != "Office" }) {
        check(System.currentTimeMillis() < end) { "timed out waiting for the list's diffuser" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
    return mac
}

/** Closes the signed-in user's session, its device-state feed stopped, as the app's next start begins without it (the next get opens a new one). */
fun closeSession() {
    UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
    UserSessionScope.closeScope()
}

/** The job tests' end: the session's device-state feed stops and the session closes (if one is open), then Koin stops. */
fun stopSessionAndKoin() {
    if (!UserSessionScope.isClosed()) closeSession()
    stopKoin()
}
