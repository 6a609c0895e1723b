// Stand-in for the app's back end: the mobile REST API behind the 17 Retrofit services and the device-state websocket feed, one in-memory server on 127.0.0.1.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import standin.AccountStore
import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Start with [start] before the app reads its settings: it sets the system properties [REST_URL] and [WEBSOCKET_URL]
 * that the Secrets stand-in answers, and [FLAGS_URL] that the LaunchDarkly client stand-in fetches its flags from. State lives until [stop].
 */
object StandInServer {
    /** The settings the Secrets stand-in (stubs/native) reads the base URLs from. */
    const val REST_URL = "daldevio.rest.url"
    const val WEBSOCKET_URL = "daldevio.websocket.url"
    const val PORT = "daldevio.server.port"
    /** The flag route's base URL; the LDClient stand-in appends the context key. */
    const val FLAGS_URL = "daldevio.launchdarkly.url"
    private const val SOCKET_PATH = "ws"

    private var server: MockWebServer? = null

    /** Starts the server once (port from [PORT], else a free one) and returns the REST base URL. */
    @Synchronized
    fun start(): String {
        server?.let { return "http://127.0.0.1:${it.port}/" }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val started = MockWebServer().apply {
            dispatcher = Router
            start(InetAddress.getByName("127.0.0.1"), Integer.getInteger(PORT, 0))
        }
        server = started
        val restUrl = "http://127.0.0.1:${started.port}/"
        System.setProperty(REST_URL, restUrl)
        System.setProperty(WEBSOCKET_URL, restUrl.replaceFirst("http", "ws") + SOCKET_PATH)
        System.setProperty(FLAGS_URL, restUrl + "flags/")
        return restUrl
    }

    /** Static documents served at `content/<name>` (the getting-started JSON the CDN would hold); empty at start. */
    val content: MutableMap<String, String> get() = State.content

    /** Remote feature flags by key (Boolean, String, number, or a list/map for a JSON flag) the flag route serves; empty at start, so the app's defaults apply. */
    val flags: MutableMap<String, Any?> get() = State.flags

    @Synchronized
    /** Whether the account with [email] has its device-state feed open (a change made before that reaches no socket). */
    fun isFeedOpen(email: String): Boolean = AccountStore.accountFor(email)?.let { Feed.isOpen(it.uid) } ?: false

    fun stop() {
        server?.shutdown()
        server = null
        Feed.closeAll()
        State.clear()
    }

    internal object Router : Dispatcher() {
        private val routes = Accounts.routes + Devices.routes + Shop.routes + Flags.routes

        override fun dispatch(request: RecordedRequest): MockResponse {
            val path = request.requestUrl?.encodedPathSegments.orEmpty().filter { it.isNotEmpty() }
            if (path == listOf(SOCKET_PATH)) return Feed.open(request)
            return try {
                val (route, params) = routes.firstNotNullOfOrNull { route -> route.match(request.method, path)?.let { route to it } }
                    ?: throw HttpError(404, "No route for ${request.method} ${request.path}")
                val answer = synchronized(State) { route.handler(Call(request, params)) }
                when (answer) {
                    null, Unit -> MockResponse().setResponseCode(204)
                    is Redirect -> MockResponse().setResponseCode(302).setHeader("Location", answer.location)
                    is ByteArray -> MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(answer))
                    else -> json(200, answer)
                }
            } catch (e: HttpError) {
                json(e.code, e.body)
            } catch (e: RuntimeException) {
                // A body the handler cannot read (malformed JSON, a field of the wrong type).
                json(400, HttpError(400, "Bad request: $e").body)
            }
        }

        private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json")
            .setBody(if (body is JsonElement) body.toString() else Gson().toJson(body))
    }
}

/** A handler's answer that sends the client on to [location]. */
internal class Redirect(val location: String)

/** An error answer; the body has the fields the app's error entities read (message, statusCode, error). */
internal class HttpError(val code: Int, message: String, extra: JsonObject? = null) : Exception(message) {
    val body = (extra ?: JsonObject()).apply {
        addProperty("statusCode", code)
        addProperty("error", if (code < 500) "Bad Request" else "Server Error")
        addProperty("message", message)
    }
}

/** One route: method and path pattern; `{name}` segments are parameters. */
internal class Route(private val method: String, pattern: String, val handler: (Call) -> Any?) {
    private val segments = pattern.split('/')

    fun match(method: String?, path: List<String>): Map<String, String>? {
        if (method != this.method || path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((pattern, value) in segments.zip(path)) {
            when {
                pattern.startsWith("{") -> params[pattern.trim('{', '}')] = java.net.URLDecoder.decode(value, "UTF-8")
                pattern != value -> return null
            }
        }
        return params
    }
}

internal class RouteList {
    val routes = ArrayList<Route>()
    fun get(pattern: String, handler: (Call) -> Any?) = routes.add(Route("GET", pattern, handler))
    fun post(pattern: String, handler: (Call) -> Any?) = routes.add(Route("POST", pattern, handler))
    fun put(pattern: String, handler: (Call) -> Any?) = routes.add(Route("PUT", pattern, handler))
    fun patch(pattern: String, handler: (Call) -> Any?) = routes.add(Route("PATCH", pattern, handler))
    fun delete(pattern: String, handler: (Call) -> Any?) = routes.add(Route("DELETE", pattern, handler))
}

internal fun routes(build: RouteList.() -> Unit): List<Route> = RouteList().apply(build).routes

/** A request as a handler sees it. */
internal class Call(private val request: RecordedRequest, private val params: Map<String, String>) {
    private val json: JsonElement by lazy {
        val text = request.body.readUtf8()
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
    }
    val body: JsonObject get() = json as? JsonObject ?: throw HttpError(400, "A JSON object is required")

    /** The objects of a body that is one object or an array of them. */
    val bodyObjects: List<JsonObject> get() = (json as? JsonArray)?.map { it.asJsonObject } ?: listOf(body)

    /** The account whose id or access token the Authorization header carries. */
    val account: AccountStore.Account by lazy {
        bearerAccount(request) ?: throw HttpError(401, "Unauthorized")
    }

    val user: UserData get() = State.user(account)

    /** The server's own base URL, for links it hands out. */
    val baseUrl: String get() = request.requestUrl!!.resolve("/").toString()

    fun param(name: String) = params.getValue(name)
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun string(name: String): String = body.string(name) ?: throw HttpError(400, "$name is required")
}

internal fun bearerAccount(request: RecordedRequest): AccountStore.Account? =
    request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()?.let { AccountStore.accountForToken(it) }

internal fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
internal fun JsonObject.int(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt
internal fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong
internal fun JsonObject.bool(name: String): Boolean? = get(name)?.takeUnless { it.isJsonNull }?.asBoolean
internal fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject().also { add(name, it) }
internal fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((key, value) in pairs) add(key, toJson(value))
}
internal fun toJson(value: Any?): JsonElement = if (value is JsonElement) value else Gson().toJsonTree(value)
internal fun jsonArrayOf(items: Iterable<Any?>) = JsonArray().apply { items.forEach { add(toJson(it)) } }

/**
 * The device-state feed: every socket of an account gets the records (WebSocketRecord: uid, deviceId, eventType,
 * recordType and the device, schedule or timer record) of that account's diffusers.
 */
internal object Feed {
    private val sockets = HashMap<String, MutableSet<WebSocket>>()

    fun open(request: RecordedRequest): MockResponse {
        val account = bearerAccount(request) ?: return MockResponse().setResponseCode(401)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@Feed) {
                sockets.getOrPut(account.uid) { HashSet() }.add(webSocket)
                Unit
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                drop(webSocket)
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)
        })
    }

    fun push(uid: String, deviceId: String, eventType: String, recordType: String, record: JsonElement?) {
        val message = jsonOf("uid" to uid, "deviceId" to deviceId, "eventType" to eventType, "recordType" to recordType)
        when (recordType) {
            "DEVICE" -> message.add("deviceRecord", record)
            "SCHEDULE" -> message.add("scheduleRecord", record)
            "TIMER" -> message.add("timerRecord", record)
        }
        val text = message.toString()
        synchronized(this) { sockets[uid].orEmpty().toList() }.forEach { it.send(text) }
    }

    @Synchronized
    fun isOpen(uid: String): Boolean = !sockets[uid].isNullOrEmpty()

    @Synchronized
    private fun drop(webSocket: WebSocket) {
        sockets.values.forEach { it.remove(webSocket) }
    }

    @Synchronized
    fun closeAll() {
        sockets.values.flatten().forEach { it.close(1001, "Stand-in server stopped") }
        sockets.clear()
    }
}
