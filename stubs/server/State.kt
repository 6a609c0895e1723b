// Stand-in back end's in-memory state (part of standin.server.StandInServer): per-account data, device ownership, sign-up sessions, catalogue.
package standin.server

import com.google.gson.JsonObject
import standin.AccountStore
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/** What one account holds on the back end. */
internal class UserData(val uid: String) {
    /** Diffusers by id, each the JSON document the device list answers (HomeDiffuser/CarDiffuser response fields). */
    val devices = LinkedHashMap<String, JsonObject>()
    val productLists = LinkedHashMap<String, JsonObject>()
    val subscriptions = LinkedHashMap<Int, JsonObject>()
    val charges = LinkedHashMap<Int, JsonObject>()
    val oneTimes = LinkedHashMap<Long, JsonObject>()
    val subscriptionValues = HashMap<String, Boolean>()
    var referrer: JsonObject? = null
    val referralEmailsSent = ArrayList<String>()
    var alexaLinked = false
    var alexaState: String? = null
}

internal object State {
    private val users = HashMap<String, UserData>()

    /** Device id to the uid of the account that claimed it. */
    val owners = HashMap<String, String>()

    /** Preclaim tokens handed to diffusers, with the model and the account they were asked for. */
    val claimTokens = HashMap<String, Pair<Int, String>>()

    /** Email-check sessions of sign-up by session id: email, the puid the new user gets, verified (confirmEmail saw the code). */
    val emailSessions = HashMap<String, JsonObject>()

    /** Customers of the web shop by lowercase email: email, firstName, lastName, subscriptionCount, orderCount, puid (the app user linked to them, none until one is). */
    val shopCustomers = HashMap<String, JsonObject>()

    /** Documents served as static content (getting-started and other CDN JSON), by path below `content/`. */
    val content = HashMap<String, String>()

    /** Remote feature flags (LaunchDarkly) by key, served to every context: a Boolean, String, number, or a list/map for a JSON flag; none at start. */
    val flags = HashMap<String, Any?>()

    /** Promo codes the shop accepts, with their percentage off (STAY20: the discount the cancellation offers hand out, Shop); tests may add more. */
    val promoCodes = hashMapOf("WELCOME10" to 10, "STAY20" to 20)

    /**
     * The newest car firmware by the car's device version as the app asks for it ("v1" Car, "v2" Car Pro): its version, whose
     * DFU package devices/{id}/ota links to (a stand-in image holds its version as text); tests may publish others.
     */
    val carFirmware = hashMapOf("v2" to "9.2.0")

    /**
     * The fragrance catalogue (DiffuserFragranceResponseEntity fields), by fragrance code; tests may add more. The server hands each
     * out with its vial image (`vialUrl`: images/vials/<code>.png on its own base URL, a placeholder it serves, Devices).
     */
    val fragrances = LinkedHashMap<String, JsonObject>()

    val ids = AtomicInteger(1000)

    init {
        clear()
    }

    fun user(account: AccountStore.Account): UserData = users.getOrPut(account.uid) { UserData(account.uid) }

    fun userByUid(uid: String): UserData? = users[uid]

    fun removeUser(uid: String) {
        users.remove(uid)?.devices?.keys?.forEach { owners.remove(it) }
    }

    fun newId(): Int = ids.incrementAndGet()
    fun newUuid(): String = UUID.randomUUID().toString()

    @Synchronized
    fun clear() {
        users.clear(); owners.clear(); claimTokens.clear(); emailSessions.clear(); shopCustomers.clear(); content.clear(); flags.clear()
        fragrances.clear()
        listOf(
            Triple("LAV", "Lavender Fields", "#B497D6"),
            Triple("CIT", "Citrus Grove", "#F2B134"),
            Triple("CED", "Cedar Woods", "#6B4F3A"),
        ).forEach { (code, name, color) ->
            fragrances[code] = jsonOf(
                "id" to code.lowercase(), "fragranceCode" to code, "name" to name, "brandName" to "Stand-in",
                "description" to "$name fragrance", "fragranceFormat" to "home", "placeholderColor" to color,
                "expectedLifeHours" to 350,
                "scentNotes" to jsonOf("top" to listOf<String>(), "middle" to listOf<String>(), "bottom" to listOf<String>()),
                "scentTypes" to listOf<Any>(),
            )
        }
    }
}
