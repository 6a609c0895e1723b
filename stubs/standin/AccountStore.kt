// Stand-in account store shared by the firebase-auth and Amplify auth (Kotlin facade) stand-ins: in-memory accounts, codes and tokens.
package standin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import android.os.SystemClock
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/**
 * Accounts live only in this process. Codes (sign-up and password reset) are "delivered" to [codeSentTo],
 * where a test (or a later stand-in server) reads them.
 */
object AccountStore {

    class Account internal constructor(val uid: String, val email: String, internal var password: String?) {
        internal var confirmed = false
        /** The sign-in service ("Google", "Facebook") a federated account signs in through; it has no password here. */
        internal var provider: String? = null
        /** Profile the stand-in server's user records set; the id token carries them. */
        var puid: String? = null
        var firstName: String? = null
        var lastName: String? = null
    }

    enum class Failure { EMAIL_TAKEN, UNKNOWN_USER, WRONG_PASSWORD, NOT_CONFIRMED, CODE_MISMATCH, CODE_EXPIRED, UNKNOWN_TOKEN, NO_PROVIDER_ACCOUNT }

    class AccountException(val failure: Failure) : Exception(failure.name)

    private val accounts = LinkedHashMap<String, Account>()
    private val codes = HashMap<String, String>()
    private val codesSentAt = HashMap<String, Long>()
    private val customTokens = HashMap<String, Account>()
    private val issuedTokens = HashMap<String, Account>()
    private val providerAccounts = HashMap<String, Triple<String, String?, String?>>()
    private val random = SecureRandom()

    private fun keyOf(email: String) = email.trim().lowercase()

    /** Creates an unconfirmed account and sends it a confirmation code. */
    @Synchronized
    fun signUp(email: String, password: String): Account {
        if (accounts.containsKey(keyOf(email))) throw AccountException(Failure.EMAIL_TAKEN)
        val account = Account(UUID.randomUUID().toString(), email.trim(), password)
        accounts[keyOf(email)] = account
        sendCode(account)
        return account
    }

    @Synchronized
    fun confirmSignUp(email: String, code: String) {
        val account = find(email)
        takeCode(account, code)
        account.confirmed = true
    }

    /** Sends a code to an address that may have no account yet (the server's email check before sign-up). */
    @Synchronized
    fun sendCode(email: String) {
        codes[keyOf(email)] = newCode()
        codesSentAt[keyOf(email)] = SystemClock.elapsedRealtime()
    }

    /** Whether [code] is the last code sent to [email]; the code stays usable. */
    @Synchronized
    fun isCodeSentTo(email: String, code: String): Boolean = codes[keyOf(email)] == code.trim()

    /** Creates a confirmed account for an address that [code] verified; the code is used up. */
    @Synchronized
    fun signUpVerified(email: String, password: String, code: String): Account {
        if (accounts.containsKey(keyOf(email))) throw AccountException(Failure.EMAIL_TAKEN)
        if (codes[keyOf(email)] != code.trim()) throw AccountException(Failure.CODE_MISMATCH)
        codes.remove(keyOf(email))
        val account = Account(UUID.randomUUID().toString(), email.trim(), password)
        account.confirmed = true
        accounts[keyOf(email)] = account
        return account
    }

    @Synchronized
    fun accountFor(email: String): Account? = accounts[keyOf(email)]

    @Synchronized
    fun delete(account: Account) {
        accounts.remove(keyOf(account.email))
        issuedTokens.values.removeAll { it === account }
    }

    /** An opaque access token that [accountForToken] knows. */
    @Synchronized
    fun accessToken(account: Account): String = opaqueToken().also { issuedTokens[it] = account }

    /** The account an id or access token of this store was issued to. */
    @Synchronized
    fun accountForToken(token: String): Account? = issuedTokens[token]?.takeIf { accounts[keyOf(it.email)] === it }

    /** The last code sent to this address and not used yet. */
    @Synchronized
    fun codeSentTo(email: String): String? = codes[keyOf(email)]

    @Synchronized
    fun signIn(email: String, password: String): Account {
        val account = find(email)
        if (account.password != password) throw AccountException(Failure.WRONG_PASSWORD)
        if (!account.confirmed) throw AccountException(Failure.NOT_CONFIRMED)
        return account
    }

    @Synchronized
    fun startPasswordReset(email: String): Account = find(email).also { sendCode(it) }

    @Synchronized
    fun confirmPasswordReset(email: String, code: String, newPassword: String) {
        val account = find(email)
        takeCode(account, code)
        account.password = newPassword
    }

    /** The user is signed in at [provider]'s own page (Google, Facebook) with this email and profile names. */
    @Synchronized
    fun signInAtProvider(provider: String, email: String, firstName: String?, lastName: String?) {
        providerAccounts[provider] = Triple(email.trim(), firstName, lastName)
    }

    /**
     * The hosted sign-in page: the account the user is signed in to at [provider] signs in here. Its first sign-in makes
     * a federated account (confirmed, no password, the provider's names); the back end has no user for it yet.
     */
    @Synchronized
    fun federatedSignIn(provider: String): Account {
        val (email, firstName, lastName) = providerAccounts[provider] ?: throw AccountException(Failure.NO_PROVIDER_ACCOUNT)
        val account = accounts.getOrPut(keyOf(email)) {
            Account(UUID.randomUUID().toString(), email, null).also { it.confirmed = true; it.firstName = firstName; it.lastName = lastName }
        }
        account.provider = account.provider ?: provider
        return account
    }

    /** A one-time token that signs the account in through firebase-auth's signInWithCustomToken. */
    @Synchronized
    fun issueCustomToken(account: Account): String = opaqueToken().also { customTokens[it] = account }

    @Synchronized
    fun redeemCustomToken(token: String): Account =
        customTokens.remove(token) ?: throw AccountException(Failure.UNKNOWN_TOKEN)

    fun opaqueToken(): String = ByteArray(24).also { random.nextBytes(it) }.let { base64(it) }

    /**
     * An id token the app can read claims from: a JWT with the account's claims, not signed
     * (its last part only says so).
     */
    @Synchronized
    fun idToken(account: Account): String {
        val now = System.currentTimeMillis() / 1000
        val header = JsonObject(mapOf("alg" to JsonPrimitive("none"), "typ" to JsonPrimitive("JWT")))
        val claims = JsonObject(
            mapOf(
                "sub" to JsonPrimitive(account.uid),
                "cognito:username" to JsonPrimitive(account.uid),
                "custom:firebase_uid" to JsonPrimitive(account.uid),
                "email" to JsonPrimitive(account.email),
                "iat" to JsonPrimitive(now),
                "exp" to JsonPrimitive(now + 3600),
                "jti" to JsonPrimitive(UUID.randomUUID().toString()),
            ) + listOfNotNull(
                account.puid?.let { "custom:puid" to JsonPrimitive(it) },
                account.firstName?.let { "given_name" to JsonPrimitive(it) },
                account.lastName?.let { "family_name" to JsonPrimitive(it) },
                // A federated account's identity, and whether the back end still lacks its user (its set-up is unfinished).
                account.provider?.let { "identities" to JsonArray(listOf(JsonObject(mapOf("providerType" to JsonPrimitive(it))))) },
                account.provider?.let { "custom:pura_user_incomplete" to JsonPrimitive((account.puid == null).toString()) },
            )
        )
        return listOf(header.toString(), claims.toString(), "unsigned").joinToString(".") { base64(it.toByteArray()) }
            .also { issuedTokens[it] = account }
    }

    private fun find(email: String): Account = accounts[keyOf(email)] ?: throw AccountException(Failure.UNKNOWN_USER)

    private fun sendCode(account: Account) = sendCode(account.email)

    private fun newCode() = (random.nextInt(900000) + 100000).toString()

    /** A code sent to an account lasts an hour, as Cognito's do. */
    private fun takeCode(account: Account, code: String) {
        if (codes[keyOf(account.email)] != code.trim()) throw AccountException(Failure.CODE_MISMATCH)
        if (SystemClock.elapsedRealtime() - codesSentAt.getValue(keyOf(account.email)) > 3_600_000) throw AccountException(Failure.CODE_EXPIRED)
        codes.remove(keyOf(account.email))
    }

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
