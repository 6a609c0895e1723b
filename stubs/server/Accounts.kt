// Stand-in back end, account area (AuthService, UserService, UserSubsystemService, ReferFriendService, SmartHomeService) over the shared standin.AccountStore.
package standin.server

import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import standin.AccountStore

internal object Accounts {

    val routes = routes {
        // --- user subsystem: email check, code confirmation, sign-up, customer data
        post("v3/users/email/check") { c ->
            val email = c.string("email").trim()
            if (AccountStore.accountFor(email) != null) {
                jsonOf("nextAction" to "cognitoPasswordAuth")
            } else {
                val sessionId = State.newUuid()
                State.emailSessions[sessionId] = jsonOf("email" to email, "puid" to State.newUuid(), "verified" to false)
                AccountStore.sendCode(email)
                jsonOf("nextAction" to "verifyEmailCodeSent", "additionalData" to jsonOf("sessionId" to sessionId))
            }
        }
        post("v3/users/email/confirm") { c ->
            val session = session(c.string("sessionId"), c.string("email"))
            if (!AccountStore.isCodeSentTo(session.string("email")!!, c.string("code"))) throw HttpError(403, "invalidCode")
            session.addProperty("verified", true)
            // A known customer (an app account, or a web-shop customer with no app account yet) is looked up next.
            val existing = AccountStore.accountFor(session.string("email")!!) ?: State.shopCustomers[shopKey(session.string("email")!!)]
            if (existing != null) jsonOf("nextAction" to "getCustomerData")
            else jsonOf("nextAction" to "createUserFromEmail", "additionalData" to jsonOf("puid" to session.string("puid"), "email" to session.string("email")))
        }
        post("v3/users/email") { c ->
            val auth = c.body.obj("authorizationData")
            val session = session(auth.string("sessionId").orEmpty(), c.string("email"))
            if (session.bool("verified") != true) throw HttpError(403, "invalidSession")
            val account = try {
                AccountStore.signUpVerified(c.string("email"), c.string("password"), auth.string("code").orEmpty())
            } catch (e: AccountStore.AccountException) {
                throw if (e.failure == AccountStore.Failure.EMAIL_TAKEN) HttpError(409, "Email already registered") else HttpError(403, "invalidCode")
            }
            State.emailSessions.values.remove(session)
            account.puid = session.string("puid")
            account.firstName = c.body.string("firstName")
            account.lastName = c.body.string("lastName")
            // The web shop's customer of this address is now this user's.
            State.shopCustomers[shopKey(account.email)]?.addProperty("puid", account.puid)
            userJson(account)
        }
        post("v3/users/social") { c ->
            val account = c.account
            if (!account.email.equals(c.string("email").trim(), ignoreCase = true)) throw HttpError(403, "Email does not match the signed-in user")
            account.puid = account.puid ?: State.newUuid()
            account.firstName = c.body.string("firstName") ?: account.firstName
            account.lastName = c.body.string("lastName") ?: account.lastName
            State.shopCustomers[shopKey(account.email)]?.addProperty("puid", account.puid)
            userJson(account)
        }
        get("v3/users/customer") { c ->
            val email = c.query("email") ?: throw HttpError(400, "email is required")
            val sessionId = c.query("sessionId")
            if (sessionId != null) {
                val session = session(sessionId, email)
                if (session.bool("verified") != true && !AccountStore.isCodeSentTo(email, c.query("code").orEmpty())) throw HttpError(403, "invalidCode")
            } else if (!c.account.email.equals(email.trim(), ignoreCase = true)) {
                throw HttpError(403, "Email does not match the signed-in user")
            }
            // A customer is a user the back end has made (a federated sign-in alone makes none), or one of the web shop.
            val account = AccountStore.accountFor(email)?.takeIf { it.puid != null }
            val shop = State.shopCustomers[shopKey(email)]
            if (account == null && shop == null) throw HttpError(404, "Customer not found")
            val data = account?.let { State.userByUid(it.uid) }
            jsonOf(
                "email" to (account?.email ?: shop!!.string("email")),
                "firstName" to (account?.firstName ?: shop?.string("firstName")), "lastName" to (account?.lastName ?: shop?.string("lastName")),
                "subscriptionCount" to (data?.subscriptions?.values?.count { it.string("status") == "ACTIVE" } ?: 0) + (shop?.int("subscriptionCount") ?: 0),
                "orderCount" to (data?.charges?.size ?: 0) + (shop?.int("orderCount") ?: 0),
            )
        }

        // --- account deletion
        delete("users") { c -> deleteAccount(c.account) }
        delete("v3/accounts") { c ->
            val account = c.account
            if (!account.email.equals(c.query("email")?.trim(), ignoreCase = true)) throw HttpError(403, "Email does not match the signed-in user")
            deleteAccount(account)
        }

        // --- auth: custom tokens for firebase-auth and the shop's signed-in URLs
        post("auth/multipass") { c ->
            val account = tokenAccount(c.body.string("cognito_token") ?: c.body.string("token"))
            customToken(c, account)
        }
        post("auth/firebase/token") { c -> customToken(c, tokenAccount(c.body.string("token"))) }
        post("auth/urls") { c ->
            val account = tokenAccount(c.body.string("cognito_token"))
            val (ok, failed) = c.body.getAsJsonArray("urls").map { it.asJsonObject }
                .partition { runCatching { it.string("url")!!.toHttpUrl() }.isSuccess }
            jsonOf(
                "authenticated_urls" to ok.map {
                    jsonOf("key" to it.string("key"), "url" to it.string("url")!!.toHttpUrl().newBuilder()
                        .addQueryParameter("customer_token", AccountStore.issueCustomToken(account)).build().toString())
                },
                "failed_urls" to failed,
            )
        }
        // No account of an older sign-in system exists here, so no sign-in needs a migration and a retry.
        post("auth/migration") { _ -> jsonOf("retry" to false) }

        // --- refer a friend
        post("referrals/customers") { c ->
            val user = c.user
            user.referrer = user.referrer ?: jsonOf(
                "id" to State.newId().toString(), "merchant_id" to "standin", "email" to c.string("email"),
                "referral_link" to c.baseUrl + "referrals/" + c.account.uid, "referral_discount_code" to "FRIEND-" + State.newId(),
                "referral_receipts" to listOf<Any>(),
            )
            user.referrer
        }
        get("referrals/customers") { c ->
            val user = c.user
            val referrer = user.referrer ?: throw HttpError(404, "Customer not identified")
            jsonOf(
                "email" to (c.query("email") ?: referrer.string("email")), "points_earned" to 0, "points_balance" to 0,
                "referral_code" to jsonOf(
                    "code" to referrer.string("referral_discount_code"), "shares" to user.referralEmailsSent.size, "orders" to 0,
                    "completed_referral_customers" to listOf<Any>(),
                ),
            )
        }
        post("referrals/emails") { c ->
            val user = c.user
            if (user.referrer == null) throw HttpError(404, "Customer not identified")
            user.referralEmailsSent += c.string("emails").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            null
        }

        // --- smart home (Alexa account linking): the authorize page sends the browser back with a code
        post("smarthome/alexa/urls") { c ->
            val user = c.user
            val state = State.newUuid().also { user.alexaState = it }
            fun authorize(redirect: String) = (c.baseUrl + "smarthome/alexa/authorize").toHttpUrl().newBuilder()
                .addQueryParameter("redirect_uri", redirect).addQueryParameter("state", state).build().toString()
            jsonOf(
                "alexaAppURL" to authorize(c.string("alexaRedirectURI")), "lwaFallbackURL" to authorize(c.string("alexaRedirectURI")),
                "puraAuthorizeURL" to authorize(c.string("puraRedirectURI")), "state" to state,
            )
        }
        // The page a browser opens: it grants at once and goes back to the redirect URI with a code.
        get("smarthome/alexa/authorize") { c ->
            val redirect = c.query("redirect_uri") ?: throw HttpError(400, "redirect_uri is required")
            fun encoded(value: String?) = java.net.URLEncoder.encode(value.orEmpty(), "UTF-8")
            Redirect(redirect + (if ('?' in redirect) "&" else "?") + "code=" + encoded(State.newUuid()) + "&state=" + encoded(c.query("state")))
        }
        get("smarthome/alexa/link") { c ->
            val linked = c.user.alexaLinked
            jsonOf("skillLinked" to linked, "skillLinkStatus" to if (linked) "LINKED" else "NOT_LINKED")
        }
        post("smarthome/alexa/link") { c ->
            val user = c.user
            if (user.alexaState == null || c.string("alexaAuthCode").isBlank() || c.string("puraAuthCode").isBlank()) throw HttpError(400, "Invalid auth codes")
            user.alexaLinked = true
            jsonOf("skillLinkStatus" to "LINKED")
        }
        delete("smarthome/alexa/link") { c -> c.user.alexaLinked = false; null }
    }

    /**
     * The web shop's side: an order placed on the web (a subscription or not) makes or updates the shop customer of [email],
     * linked to the app user of that address if there is one.
     */
    fun shopOrder(email: String, firstName: String, lastName: String, subscription: Boolean) = synchronized(State) {
        val customer = State.shopCustomers.getOrPut(shopKey(email)) {
            jsonOf("email" to email.trim(), "subscriptionCount" to 0, "orderCount" to 0, "puid" to AccountStore.accountFor(email)?.puid)
        }
        customer.addProperty("firstName", firstName)
        customer.addProperty("lastName", lastName)
        customer.addProperty("orderCount", customer.int("orderCount")!! + 1)
        if (subscription) customer.addProperty("subscriptionCount", customer.int("subscriptionCount")!! + 1)
    }

    private fun shopKey(email: String) = email.trim().lowercase()

    private fun session(sessionId: String, email: String): JsonObject =
        State.emailSessions[sessionId]?.takeIf { it.string("email").equals(email.trim(), ignoreCase = true) }
            ?: throw HttpError(403, "invalidSession")

    private fun userJson(account: AccountStore.Account) =
        jsonOf("puid" to account.puid, "email" to account.email, "firstName" to account.firstName, "lastName" to account.lastName)

    private fun tokenAccount(token: String?) =
        token?.let { AccountStore.accountForToken(it) } ?: throw HttpError(401, "Unknown token")

    private fun customToken(c: Call, account: AccountStore.Account) = jsonOf(
        "custom_token" to AccountStore.issueCustomToken(account),
        "marketplace_url" to c.baseUrl + "shop/marketplace", "deliveries_url" to c.baseUrl + "shop/deliveries",
    )

    private fun deleteAccount(account: AccountStore.Account): Any? {
        State.userByUid(account.uid)?.devices?.keys?.toList()?.forEach { Feed.push(account.uid, it, "REMOVE", "DEVICE", null) }
        State.removeUser(account.uid)
        AccountStore.delete(account)
        return null
    }
}
