// Stand-in back end, diffuser area (DeviceDataService, DeviceControlService, DeviceSetupService, OnboardingService, CarDiffuserSetUpService, SchedulesService and the schedule calls of unnamed/ScheduleApi, GeofenceService, RoomProfileService, FragranceService and the fragrances' vial images, GettingStartedWithPuraService's content).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.time.Instant
import java.time.ZoneId
import java.util.Base64

internal object Devices {
    private const val MODEL_WALL = 1
    private const val MODEL_CAR = 2
    private const val MODEL_PLUS = 3
    private const val MODEL_MINI = 4
    private val DAYS = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    private val ROOM_TYPES = listOf("Living Room", "Bedroom", "Kitchen", "Bathroom", "Office", "Entryway")

    /** The server's own key, whose public half is the CA every provisioned diffuser is given. */
    private val serverKey: KeyPair by lazy { rsaKeyPair() }

    val routes = routes {
        // --- device list
        get("v2/devices") { c -> deviceList(c.user) }
        get("v3/devices") { c -> deviceList(c.user) }
        get("devices/roomNames") { c ->
            val used = c.user.devices.values.mapNotNull { it.getAsJsonObject("displayName")?.string("name") }
            jsonOf(
                "success" to true, "includedLegacy" to (c.query("includeLegacy") == "true"),
                "roomNames" to (ROOM_TYPES.map { jsonOf("legacy" to false, "type" to it.lowercase().replace(' ', '_'), "name" to it) } +
                    (used - ROOM_TYPES.toSet()).distinct().map { jsonOf("legacy" to true, "type" to "custom", "name" to it) }),
            )
        }

        // --- control
        post("v3/devices/{deviceId}/diffusionMode") { c ->
            modify(c) { it.addProperty("diffusionMode", c.string("mode")) }
        }
        post("v3/devices/{deviceId}/stop") { c ->
            modify(c) { device ->
                device.obj("deviceDefaults").addProperty("bay", 0)
                device.addProperty("controller", "default")
                clearTimer(c, device)
            }
        }
        post("devices/{deviceId}/alwaysOn") { c ->
            modify(c) { device ->
                val bay = bayIndex(c.body.int("bay"))
                device.obj("deviceDefaults").addProperty("bay", bay)
                device.addProperty("controller", "default")
                device.obj("bay$bay").addProperty("activeAt", now())
            }
        }
        for (path in listOf("devices/{deviceId}/intensity", "v3/devices/{deviceId}/intensity")) post(path) { c -> setIntensity(c) }
        for (path in listOf("devices/{deviceId}/nightlight", "v3/devices/{deviceId}/nightlight")) post(path) { c -> setNightlight(c) }
        post("devices/{deviceId}/timer") { c -> setTimer(c) }

        // --- settings
        post("devices/{deviceId}/timezone") { c -> modify(c) { it.obj("deviceLocation").addProperty("timezone", c.string("timezone")) } }
        post("devices/{deviceId}/fragrance") { c ->
            modify(c) { insertFragrance(it.obj("bay${bayIndex(c.body.int("bay"))}"), c.string("code"), c.baseUrl) }
        }
        delete("devices/{deviceId}/fragrance") { c -> modify(c) { it.add("bay${bayIndex(c.body.int("bay"))}", JsonObject()) } }
        put("devices/{deviceId}/fragrance/smartVial") { c ->
            modify(c) { device ->
                val bay = device.obj("bay${bayIndex(c.body.int("bay"))}")
                if (bay.string("code") != c.string("code")) insertFragrance(bay, c.string("code"), c.baseUrl)
                bay.addProperty("vialId", c.string("vialId"))
                bay.addProperty("isSmartVial", true)
            }
        }
        post("devices/{deviceId}/awayMode") { c ->
            modify(c) { device ->
                val enabled = c.body.bool("awayMode") ?: throw HttpError(400, "awayMode is required")
                device.obj("awayMode").addProperty("enabled", enabled)
                if (!enabled) leaveAway(device)
                val location = device.obj("deviceLocation")
                for (key in listOf("radius", "longitude", "latitude")) c.body.get(key)?.takeUnless { it.isJsonNull }?.let { location.add(key, it) }
            }
        }
        post("devices/{deviceId}/roomName") { c ->
            modify(c) { it.add("displayName", jsonOf("name" to c.string("roomName"), "type" to c.string("roomType"))) }
        }
        post("devices/{deviceId}/ambientMode") { c -> modify(c) { it.addProperty("ambientMode", c.body.bool("ambientMode") ?: false) } }
        // The diffuser moves to the new place in the account's order; the others keep their order around it (renumbered, each change pushed).
        post("v2/devices/{device_id}/position") { c ->
            val moved = device(c, "device_id")
            val order = c.user.devices.values.sortedBy { it.int("position") ?: 0 }.filter { it !== moved }.toMutableList()
            order.add((c.body.int("position") ?: 0).coerceIn(0, order.size), moved)
            order.forEachIndexed { i, device ->
                if (device.int("position") != i) {
                    device.addProperty("position", i)
                    Feed.push(c.user.uid, device.string("deviceId")!!, "MODIFY", "DEVICE", device)
                }
            }
            null
        }
        post("devices/{deviceId}/wifi") { c ->
            modify(c) { device ->
                device.add("wifi", jsonOf("ssid" to c.string("ssid"), "rssi" to (device.getAsJsonObject("wifi")?.string("rssi") ?: "-60")))
                device.addProperty("setupComplete", c.body.bool("setupComplete") ?: true)
                device.addProperty("connected", true)
                // Online, the diffuser reports its firmware: the version and the OTA variant (its digits).
                device.string("fwVersion")?.let { fw -> device.addProperty("deviceVer", fw); device.addProperty("otaVer", fw.filter(Char::isDigit).toIntOrNull()) }
                device.addProperty("lastConnectedAt", c.body.long("connected") ?: now())
            }
        }
        delete("devices/{deviceId}/location") { c ->
            modify(c) { device ->
                listOf("radius", "longitude", "latitude").forEach { device.obj("deviceLocation").remove(it) }
                device.obj("awayMode").addProperty("enabled", false)
                leaveAway(device)
            }
        }
        delete("v2/devices/{device_id}/unclaim") { c ->
            val id = c.param("device_id")
            device(c, "device_id")
            c.user.devices.remove(id)
            State.owners.remove(id)
            Feed.push(c.user.uid, id, "REMOVE", "DEVICE", null)
            null
        }

        // --- onboarding a home diffuser: provisioning claims it for the account, begin/finish fill in its state
        post("v2/preclaim") { c ->
            val token = c.string("claim_token")
            State.claimTokens[token] = (c.body.int("model") ?: MODEL_WALL) to c.user.uid
            jsonOf("particle_access_token" to State.newUuid().replace("-", ""), "particle_expiration" to (System.currentTimeMillis() + 3_600_000))
        }
        post("devices/provision") { c ->
            claim(c, c.string("device_id"))
            val keys = rsaKeyPair()
            jsonOf(
                "data" to jsonOf(
                    "certificateArn" to "standin:cert/" + c.string("device_id"), "certificateId" to State.newUuid().replace("-", ""),
                    // No CA signs here: the diffuser's certificate is its public key, the CA the server's.
                    "certificatePem" to pem("PUBLIC KEY", keys.public.encoded),
                    "keyPair" to jsonOf("PrivateKey" to pem("PRIVATE KEY", keys.private.encoded), "PublicKey" to pem("PUBLIC KEY", keys.public.encoded)),
                    "caCertificatePem" to pem("PUBLIC KEY", serverKey.public.encoded),
                )
            )
        }
        post("v2/devices/{deviceId}/setupDevice") { c ->
            val device = claim(c, c.param("deviceId"))
            device.addProperty("fwVersion", c.string("fwVersion"))
            device.addProperty("hwVersion", c.string("hwVersion"))
            device.addProperty("model", c.body.int("model") ?: device.int("model"))
            device.obj("deviceLocation").addProperty("timezone", c.string("timezone"))
            Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "DEVICE", device)
            jsonOf("success" to true, "message" to "Device set up")
        }
        post("devices/{deviceId}/onboard/begin") { c ->
            val device = claim(c, c.param("deviceId"))
            device.addProperty("fwVersion", c.string("fwVersion"))
            device.addProperty("hwVersion", c.string("hwVersion"))
            device.add("wifi", jsonOf("ssid" to c.string("ssid"), "rssi" to "-60"))
            device.addProperty("connected", true)
            device.addProperty("lastConnectedAt", now())
            Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "DEVICE", device)
            null
        }
        post("devices/{deviceId}/onboard/finish") { c ->
            modify(c) { device ->
                for (bay in listOf("bay1", "bay2")) {
                    val code = c.body.obj(bay).string("code")
                    if (code != null) insertFragrance(device.obj(bay), code, c.baseUrl) else if (device.has(bay)) device.add(bay, JsonObject())
                }
                device.add("displayName", jsonOf("name" to c.string("roomName"), "type" to c.string("roomType")))
                device.obj("deviceLocation").addProperty("timezone", c.string("timezone"))
                device.addProperty("setupComplete", true)
                device.addProperty("onboardedAt", now())
            }
        }
        post("devices/{deviceId}/ota/status") { c ->
            val device = device(c)
            val current = c.body.int("currentOTAVersion") ?: 0
            device.addProperty("otaVer", current)
            device.addProperty("deviceVer", c.string("deviceVersion"))
            // No newer firmware than a diffuser's own is published here.
            jsonOf("success" to true, "willOTA" to false, "prescribedOTAVersion" to current)
        }

        // --- car diffusers
        post("v2/devices/{deviceId}/onboard") { c ->
            val id = c.param("deviceId")
            val owner = State.owners[id]
            if (owner != null && owner != c.user.uid) throw HttpError(409, "Diffuser belongs to another account")
            val device = jsonOf(
                "deviceId" to id, "model" to MODEL_CAR, "position" to c.user.devices.size,
                "displayName" to jsonOf("name" to c.string("deviceName"), "type" to "car"),
                "fwVersion" to c.string("firmwareVersion"), "hwVersion" to c.string("hardwareVersion"), "deviceVer" to (c.body.string("deviceVer") ?: "1"),
                "bay1" to jsonOf("fanIntensity" to "medium"), "ledBrightness" to 10, "lastConnectedAt" to now(),
            )
            device.addProperty("needsFwUpdate", needsFwUpdate(device))
            insertFragrance(device.obj("bay1"), c.string("fragranceCode"), c.baseUrl)
            device.obj("bay1").addProperty("wearingTime", c.body.long("fragranceWeartime") ?: 0)
            c.body.string("refillId")?.let { device.obj("bay1").addProperty("refillId", it) }
            val inserted = c.user.devices.put(id, device) == null
            State.owners[id] = c.user.uid
            Feed.push(c.user.uid, id, if (inserted) "INSERT" else "MODIFY", "DEVICE", device)
            null
        }
        post("v2/devices/{deviceId}/events") { c ->
            val device = device(c)
            for (event in c.body.getAsJsonArray("events").map { it.asJsonObject }) applyCarEvent(device, event, c.baseUrl)
            Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "DEVICE", device)
            jsonOf("message" to "Events applied", "device" to device)
        }
        get("devices/{deviceId}/ota") { c ->
            // Firmware depends on the model and the car's device version only (a car is checked before it is registered):
            // the newest published for that version and its package (none published: 0.0.0, so no update).
            val version = c.query("version").orEmpty()
            val newest = State.carFirmware[version]
            val parts = versionParts(newest)
            jsonOf("major" to parts[0], "minor" to parts[1], "patch" to parts[2], "version" to c.query("model")?.toIntOrNull(), "host" to c.baseUrl,
                "file" to newest?.let { "firmware/car/$version/$it.zip" })
        }
        // A car firmware package as the Nordic DFU library reads it: manifest, init packet and image (its version as text, zero-padded
        // to whole 4-byte words as the library requires).
        get("firmware/car/{version}/{file}") { c ->
            val firmware = State.carFirmware[c.param("version")]?.takeIf { c.param("file") == "$it.zip" } ?: throw HttpError(404, "No such firmware")
            val zip = java.io.ByteArrayOutputStream()
            java.util.zip.ZipOutputStream(zip).use { out ->
                mapOf(
                    "manifest.json" to """{"manifest":{"application":{"bin_file":"car.bin","dat_file":"car.dat"}}}""".toByteArray(),
                    "car.dat" to "application $firmware".toByteArray(), "car.bin" to firmware.toByteArray().let { it.copyOf((it.size + 3) / 4 * 4) },
                ).forEach { (name, bytes) -> out.putNextEntry(java.util.zip.ZipEntry(name)); out.write(bytes); out.closeEntry() }
            }
            zip.toByteArray()
        }

        // --- schedules (list: SchedulesService; create/update/delete/templates: the paths of unnamed/ScheduleApi, and v3)
        get("devices/{deviceId}/schedules") { c -> jsonOf("schedules" to device(c).getAsJsonArray("schedules")) }
        get("v3/devices/{deviceId}/schedules") { c -> jsonOf("schedules" to device(c).getAsJsonArray("schedules")) }
        get("devices/{deviceId}/schedules/templates") { c ->
            device(c)
            jsonOf("templates" to listOf(
                template("Wake up", "0630", "0800", listOf(0, 1, 1, 1, 1, 1, 0), "medium"),
                template("Evening", "1800", "2200", listOf(1, 1, 1, 1, 1, 1, 1), "subtle"),
                template("Weekend", "0900", "1200", listOf(1, 0, 0, 0, 0, 0, 1), "strong"),
            ))
        }
        post("devices/{deviceId}/schedule") { c -> saveSchedule(c, null, create = true) }
        post("devices/{deviceId}/schedule/{number}") { c -> saveSchedule(c, c.param("number"), create = true) }
        put("devices/{deviceId}/schedule/{number}") { c -> saveSchedule(c, c.param("number"), create = false) }
        delete("devices/{deviceId}/schedule/{number}") { c -> deleteSchedule(c, c.param("number")) }
        delete("devices/{deviceId}/schedules") { c -> schedules(device(c)).forEach { deleteSchedule(c, it.int("number").toString()) } }
        post("v3/devices/{deviceId}/schedules") { c -> saveSchedule(c, null, create = true); lastSchedule }
        put("v3/devices/{deviceId}/schedules/{number}") { c -> saveSchedule(c, c.param("number"), create = false); lastSchedule }
        delete("v3/devices/{deviceId}/schedules/{number}") { c -> deleteSchedule(c, c.param("number")) }
        delete("v3/devices/{deviceId}/schedules") { c -> schedules(device(c)).forEach { deleteSchedule(c, it.int("number").toString()) } }

        // --- geofences: leaving ("left", as the app names it; exit/leave/away) sends every away-mode diffuser away, coming back ends it
        post("geofencing/{action}") { c ->
            val leaving = c.param("action").lowercase() in setOf("exit", "leave", "left", "away")
            for (id in c.body.getAsJsonArray("device_ids").map { it.asString }) {
                val device = c.user.devices[id] ?: continue
                if (device.obj("awayMode").bool("enabled") != true) continue
                if (leaving) {
                    device.obj("awayMode").addProperty("away", true)
                    device.obj("awayMode").addProperty("latestAwayEvent", Instant.now().toString())
                    device.addProperty("controller", "away")
                } else {
                    leaveAway(device)
                }
                Feed.push(c.user.uid, id, "MODIFY", "DEVICE", device)
            }
            null
        }

        // --- room profiles and names
        get("v3/roomProfiles") { _ ->
            ROOM_TYPES.map { name ->
                jsonOf(
                    "name" to name, "type" to name.lowercase().replace(' ', '_'), "imageUrl" to null,
                    "measurements" to jsonOf("size" to MEASURES_SIZE, "height" to MEASURES_HEIGHT),
                )
            }
        }
        post("v3/devices/{deviceId}/roomProfile") { c ->
            modify(c) { device ->
                val stored = device.get("roomProfile") as? JsonObject // a request without a size or height keeps the stored one
                device.add("roomProfile", jsonOf(
                    "name" to c.string("name"), "type" to c.string("type"),
                    "size" to (MEASURES_SIZE.firstOrNull { it.long("id") == c.body.long("size") } ?: stored?.get("size")),
                    "height" to (MEASURES_HEIGHT.firstOrNull { it.long("id") == c.body.long("height") } ?: stored?.get("height")),
                ))
                device.add("displayName", jsonOf("name" to c.string("name"), "type" to c.string("type")))
            }
            jsonOf("success" to true)
        }
        post("v3/devices/{deviceId}/roomProfile/experiment") { c ->
            device(c).addProperty("roomProfileExperimentOptIn", c.body.bool("optIn") ?: false)
            jsonOf("success" to true)
        }
        post("v3/devices/{deviceId}/name") { c ->
            modify(c) { it.obj("displayName").addProperty("name", c.string("name")) }
            jsonOf("success" to true)
        }

        // --- fragrances
        get("fragrances") { c -> jsonOf("items" to State.fragrances.values.map { withVial(it, c.baseUrl) }) }
        get("fragrances/car/{fragranceCode}") { c ->
            // "UKNC" is the unknown fragrance, which the app asks for when a car cannot read its cartridge.
            val code = c.param("fragranceCode")
            val fragrance = (if (code == "UKNC") jsonOf("id" to "uknc", "fragranceCode" to code, "name" to "Unknown Fragrance", "fragranceFormat" to "car")
                else State.fragrances[code.take(3)]) ?: throw HttpError(404, "Unknown fragrance")
            jsonOf("items" to listOf(withVial(fragrance, c.baseUrl)))
        }
        // A fragrance's vial image (a catalogued one's or an unknown one's): the one placeholder picture the server holds.
        get("images/vials/{file}") { c ->
            val code = c.param("file").removeSuffix(".png")
            if (code == c.param("file") || (code !in State.fragrances && code != "UKN" && code != "UKNC")) throw HttpError(404, "No such image")
            vialImage
        }
        get("fragrances/vials/{vialId}/remaining") { c ->
            val bay = c.user.devices.values.flatMap { d -> listOf("bay1", "bay2").mapNotNull { d.getAsJsonObject(it) } }
                .firstOrNull { it.string("vialId") == c.param("vialId") } ?: throw HttpError(404, "Unknown vial")
            val lifeSeconds = (bay.getAsJsonObject("fragrance")?.int("expectedLifeHours") ?: 350) * 3600L
            val used = (bay.long("wearingTime") ?: 0L) * 100 / lifeSeconds
            jsonOf("percentageRemaining" to (100 - used).coerceIn(0, 100))
        }
        get("fragrances/suggestions") { c ->
            val inUse = c.user.devices.values.flatMap { d -> listOf("bay1", "bay2").mapNotNull { d.getAsJsonObject(it)?.string("code")?.take(3) } }
            jsonOf("suggestedFragrances" to State.fragrances.keys.filter { it !in inUse })
        }

        // --- static content (the getting-started document and other CDN JSON), set through State.content
        get("content/{name}") { c ->
            val text = State.content[c.param("name")] ?: throw HttpError(404, "No content ${c.param("name")}")
            com.google.gson.JsonParser.parseString(text)
        }
    }

    private val MEASURES_SIZE = listOf("Small" to "under 200 sq ft", "Medium" to "200-400 sq ft", "Large" to "over 400 sq ft")
        .mapIndexed { i, (label, value) -> jsonOf("id" to i + 1, "label" to label, "value" to value) }
    private val MEASURES_HEIGHT = listOf("Standard" to "8 ft", "High" to "10 ft", "Vaulted" to "over 12 ft")
        .mapIndexed { i, (label, value) -> jsonOf("id" to i + 1, "label" to label, "value" to value) }

    /** The placeholder vial image (a test resource, since the server runs in the app's tests). */
    private val vialImage: ByteArray by lazy { Devices::class.java.getResourceAsStream("/standin/server/vial.png")!!.use { it.readBytes() } }

    private var lastSchedule: JsonObject? = null

    private fun now() = System.currentTimeMillis() / 1000

    private fun deviceList(user: UserData): JsonObject {
        val groups = user.devices.values.sortedBy { it.int("position") ?: 0 }.groupBy {
            when (it.int("model")) { MODEL_CAR -> "car"; MODEL_PLUS -> "plus"; MODEL_MINI -> "mini"; else -> "wall" }
        }
        return jsonOf("wall" to groups["wall"].orEmpty(), "plus" to groups["plus"].orEmpty(), "mini" to groups["mini"].orEmpty(), "car" to groups["car"].orEmpty())
    }

    private fun device(c: Call, key: String = "deviceId"): JsonObject =
        c.user.devices[c.param(key)] ?: throw HttpError(404, "Diffuser not found")

    /** Changes a diffuser of the caller and pushes its new state on the feed. */
    private fun modify(c: Call, key: String = "deviceId", change: (JsonObject) -> Unit): Any? {
        val device = device(c, key)
        change(device)
        Feed.push(c.user.uid, c.param(key), "MODIFY", "DEVICE", device)
        return null
    }

    /** The caller's diffuser; one no account holds yet becomes the caller's (and the feed says so). */
    private fun claim(c: Call, id: String): JsonObject {
        c.user.devices[id]?.let { return it }
        if (State.owners[id] != null) throw HttpError(409, "Diffuser belongs to another account")
        val model = State.claimTokens.values.lastOrNull { it.second == c.user.uid }?.first ?: MODEL_WALL
        val device = jsonOf(
            "deviceId" to id, "model" to model, "position" to c.user.devices.size, "connected" to false, "setupComplete" to false,
            "controller" to "default", "ambientMode" to false, "awayMode" to jsonOf("enabled" to false, "away" to false),
            "deviceDefaults" to jsonOf(
                "bay" to 0, "bay1Intensity" to "medium", "bay2Intensity" to "medium",
                "nightlight" to jsonOf("active" to false, "color" to "#FFFFFF", "brightness" to 50),
            ),
            "deviceLocation" to jsonOf("timezone" to "America/Denver"),
            // A home diffuser has ten schedule slots; a free one is listed as null.
            "schedules" to JsonArray().apply { repeat(10) { add(JsonNull.INSTANCE) } },
            "bay1" to JsonObject(),
        )
        if (model != MODEL_MINI) {
            device.add("bay2", JsonObject())
            // A two-bay diffuser can alternate its bays; it starts in the standard mode.
            device.add("capabilities", jsonOf("diffusionModes" to listOf("standard", "oscillation-multi-bay")))
            device.addProperty("diffusionMode", "standard")
        }
        c.user.devices[id] = device
        State.owners[id] = c.user.uid
        Feed.push(c.user.uid, id, "INSERT", "DEVICE", device)
        return device
    }

    private fun bayIndex(bay: Int?): Int = bay?.takeIf { it == 1 || it == 2 } ?: throw HttpError(400, "bay must be 1 or 2")

    private fun insertFragrance(bay: JsonObject, code: String, baseUrl: String) {
        bay.entrySet().toList().forEach { bay.remove(it.key) }
        bay.addProperty("code", code)
        // The app reads a bay's id as the time its vial went in (epoch seconds).
        bay.addProperty("id", now())
        bay.addProperty("wearingTime", 0)
        bay.addProperty("activeAt", 0)
        // "UKN": a smart vial the diffuser could not identify gets the unknown fragrance's record, which the app's scan prompt reads.
        val fragrance = if (code == "UKN") jsonOf("id" to "ukn", "fragranceCode" to code, "name" to "Unknown Fragrance", "fragranceFormat" to "home")
            else State.fragrances[code.take(3)]
        fragrance?.let { bay.add("fragrance", withVial(it, baseUrl)) }
    }

    /** A fragrance record as the server hands it out: a copy with its vial image (the placeholder served at images/vials/<code>.png on [baseUrl]). */
    private fun withVial(fragrance: JsonObject, baseUrl: String) =
        fragrance.deepCopy().apply { addProperty("vialUrl", "${baseUrl}images/vials/${string("fragranceCode")}.png") }

    private fun leaveAway(device: JsonObject) {
        device.obj("awayMode").addProperty("away", false)
        if (device.string("controller") == "away") device.addProperty("controller", "default")
    }

    private fun setIntensity(c: Call): Any? = modify(c) { device ->
        val bay = bayIndex(c.body.int("bay"))
        val intensity = c.string("intensity").lowercase()
        when (val controller = c.string("controller")) {
            "default" -> device.obj("deviceDefaults").addProperty("bay${bay}Intensity", intensity)
            "timer" -> {
                val timer = device.getAsJsonObject("timer") ?: throw HttpError(409, "No timer is running")
                timer.addProperty("intensity", intensity)
                Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "TIMER", timer)
            }
            else -> {
                val schedule = schedules(device).firstOrNull { it.int("number")?.toString() == controller }
                    ?: throw HttpError(400, "Unknown controller $controller")
                schedule.addProperty("intensity", intensity)
                Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "SCHEDULE", schedule)
            }
        }
    }

    private fun setNightlight(c: Call): Any? = modify(c) { device ->
        val light = jsonOf("active" to (c.body.bool("active") ?: false), "color" to c.string("color"), "brightness" to (c.body.int("brightness") ?: 50))
        val controller = c.string("controller")
        val schedule = schedules(device).firstOrNull { it.int("number")?.toString() == controller }
        when {
            schedule != null -> {
                schedule.add("nightlight", light)
                Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "SCHEDULE", schedule)
            }
            controller == "default" || controller == "timer" -> device.obj("deviceDefaults").add("nightlight", light)
            else -> throw HttpError(400, "Unknown controller $controller")
        }
    }

    /** A timer that overlaps an enabled schedule is refused (409, errorData) unless validateOverride is set. */
    private fun setTimer(c: Call): Any? {
        val device = device(c)
        val start = c.body.long("start") ?: throw HttpError(400, "start is required")
        val end = c.body.long("end") ?: throw HttpError(400, "end is required")
        if (end <= start) throw HttpError(400, "end must be after start")
        if (c.body.bool("validateOverride") != true) {
            val zone = runCatching { ZoneId.of(device.obj("deviceLocation").string("timezone")) }.getOrDefault(ZoneId.of("UTC"))
            val conflicts = schedules(device).filter { overlaps(it, seconds(start), seconds(end), zone) }.map { it.int("number").toString() }
            if (conflicts.isNotEmpty()) {
                throw HttpError(409, "Timer conflicts with schedules", jsonOf("errorData" to jsonOf(
                    "conflictingSchedules" to conflicts,
                    "scheduleErrors" to conflicts.map { jsonOf("existingSchedule" to it, "errors" to listOf("overlap")) },
                )))
            }
        }
        val timer = jsonOf("bay" to bayIndex(c.body.int("bay")), "intensity" to c.string("intensity").lowercase(), "start" to start, "end" to end)
        val inserted = !device.has("timer")
        device.add("timer", timer)
        device.addProperty("controller", "timer")
        Feed.push(c.user.uid, c.param("deviceId"), if (inserted) "INSERT" else "MODIFY", "TIMER", timer)
        Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "DEVICE", device)
        return null
    }

    private fun clearTimer(c: Call, device: JsonObject) {
        val timer = device.remove("timer")
        if (timer != null) Feed.push(c.user.uid, c.param("deviceId"), "REMOVE", "TIMER", null)
    }

    private fun seconds(time: Long) = if (time > 100_000_000_000L) time / 1000 else time

    /** Whether an enabled schedule runs at some moment between [start] and [end] (epoch seconds) in [zone]. */
    private fun overlaps(schedule: JsonObject, start: Long, end: Long, zone: ZoneId): Boolean {
        val disabledUntil = schedule.long("disableUntil") ?: 0L
        if (disabledUntil < 0 || disabledUntil > start) return false
        val days = schedule.obj("days")
        val from = hhmm(schedule.string("start")); val to = hhmm(schedule.string("end"))
        var date = Instant.ofEpochSecond(start).atZone(zone).toLocalDate().minusDays(1)
        val last = Instant.ofEpochSecond(end).atZone(zone).toLocalDate()
        while (!date.isAfter(last)) {
            if (days.bool(DAYS[date.dayOfWeek.value % 7]) == true) {
                val runStart = date.atStartOfDay(zone).toEpochSecond() + from * 60
                val runEnd = (if (to > from) date else date.plusDays(1)).atStartOfDay(zone).toEpochSecond() + to * 60
                if (runStart < end && start < runEnd) return true
            }
            date = date.plusDays(1)
        }
        return false
    }

    private fun hhmm(time: String?): Int = time.orEmpty().padStart(4, '0').let { it.take(2).toInt() * 60 + it.takeLast(2).toInt() }

    private fun schedules(device: JsonObject): List<JsonObject> =
        (device.getAsJsonArray("schedules") ?: JsonArray().also { device.add("schedules", it) }).filter { it.isJsonObject }.map { it.asJsonObject }

    private fun template(name: String, start: String, end: String, days: List<Int>, intensity: String) = jsonOf(
        "name" to name, "start" to start, "end" to end, "days" to days, "intensity" to intensity, "imageURL" to "",
        "nightlight" to jsonOf("color" to "FFFFFF", "brightness" to 50, "active" to false),
    )

    /**
     * Creates (in slot [number], or the next free one) or updates a schedule from a v1/v2 body (start/end "HHMM", days
     * as seven 0/1 flags from Sunday or as day indices) or a v3 body (start "HHMM" as a number, duration in minutes,
     * days by name, disable). A v1/v2 schedule that runs at the same time as another enabled one is refused (409,
     * errorData). Answers ScheduleSetupResponseEntity: conflictingTimerEnd when a running timer overlaps it.
     */
    private fun saveSchedule(c: Call, number: String?, create: Boolean): JsonObject {
        val device = device(c)
        val array = device.getAsJsonArray("schedules") ?: JsonArray().also { device.add("schedules", it) }
        val existing = if (create) null else schedules(device).firstOrNull { it.int("number")?.toString() == number || it.string("id") == number }
            ?: throw HttpError(404, "Schedule not found")
        val schedule = existing?.deepCopy() ?: run {
            val taken = schedules(device).mapNotNull { it.int("number") }
            val slot = number?.let { it.toIntOrNull() ?: throw HttpError(400, "Schedule number must be a number") }
                ?: (0 until array.size()).firstOrNull { array[it].isJsonNull } ?: throw HttpError(409, "No free schedule slot")
            if (slot in taken) throw HttpError(409, "Schedule $slot exists")
            jsonOf("number" to slot, "id" to slot.toString(), "disableUntil" to 0)
        }
        val body = c.body
        body.string("name")?.let { schedule.addProperty("name", it) }
        body.int("bay")?.let { schedule.addProperty("bay", bayIndex(it)) }
        body.string("intensity")?.let { schedule.addProperty("intensity", it.lowercase()) }
        body.getAsJsonObject("nightlight")?.let { schedule.add("nightlight", it) }
        body.long("disableUntil")?.let { schedule.addProperty("disableUntil", it) }
        // A negative disableUntil disables a schedule.
        body.bool("disable")?.let { schedule.addProperty("disableUntil", if (it) -1L else 0L) }
        val v3 = body.has("duration")
        if (v3) {
            body.int("start")?.let { schedule.addProperty("start", "%04d".format(it)) }
            val end = hhmm(schedule.string("start")) + (body.int("duration") ?: 0)
            schedule.addProperty("end", "%02d%02d".format(end / 60 % 24, end % 60))
        } else {
            body.string("start")?.let { schedule.addProperty("start", it.padStart(4, '0')) }
            body.string("end")?.let { schedule.addProperty("end", it.padStart(4, '0')) }
        }
        val days = body.get("days")
        when {
            days == null || days.isJsonNull -> Unit
            days.isJsonObject -> schedule.add("days", jsonOf(*DAYS.map { it to (days.asJsonObject.bool(it) ?: false) }.toTypedArray()))
            else -> {
                val values = days.asJsonArray.map { it.asInt }
                val on = if (values.size == 7 && values.all { it == 0 || it == 1 }) values.indices.filter { values[it] == 1 } else values
                schedule.add("days", jsonOf(*DAYS.mapIndexed { i, day -> day to (i in on) }.toTypedArray()))
            }
        }
        for (key in listOf("bay", "start", "end", "intensity", "days")) if (!schedule.has(key)) throw HttpError(400, "$key is required")
        if (!v3) {
            val conflicts = schedules(device).filter { it !== existing && enabled(it) && enabled(schedule) && sameTime(it, schedule) }
                .map { it.int("number").toString() }
            if (conflicts.isNotEmpty()) {
                throw HttpError(409, "Schedule conflicts with schedules", jsonOf("errorData" to jsonOf(
                    "conflictingSchedules" to conflicts,
                    "scheduleErrors" to conflicts.map { jsonOf("existingSchedule" to it, "errors" to listOf("overlap")) },
                )))
            }
        }
        val slot = schedule.int("number")!!
        when {
            existing != null -> array.set(array.indexOf(existing), schedule)
            slot < array.size() -> array.set(slot, schedule)
            else -> array.add(schedule)
        }
        lastSchedule = schedule
        Feed.push(c.user.uid, c.param("deviceId"), if (create) "INSERT" else "MODIFY", "SCHEDULE", schedule)
        val timer = device.getAsJsonObject("timer")
        val zone = runCatching { ZoneId.of(device.obj("deviceLocation").string("timezone")) }.getOrDefault(ZoneId.of("UTC"))
        val conflictEnd = timer?.takeIf { overlaps(schedule, seconds(it.long("start")!!), seconds(it.long("end")!!), zone) }?.long("end")
        followSchedule(c, device, schedule, zone)
        return jsonOf("success" to true, "conflictingTimerEnd" to conflictEnd)
    }

    /**
     * A diffuser in default mode runs a saved schedule whose time is now (controller "schedule", controllingSchedule its
     * number); one that no longer runs now gives control back to default mode.
     */
    private fun followSchedule(c: Call, device: JsonObject, schedule: JsonObject, zone: ZoneId) {
        val runs = overlaps(schedule, now(), now() + 1, zone)
        when {
            runs && device.string("controller") == "default" -> {
                device.addProperty("controller", "schedule")
                device.addProperty("controllingSchedule", schedule.int("number"))
            }
            !runs && controls(device, schedule) -> device.addProperty("controller", "default")
            else -> return
        }
        Feed.push(c.user.uid, c.param("deviceId"), "MODIFY", "DEVICE", device)
    }

    private fun controls(device: JsonObject, schedule: JsonObject) =
        device.string("controller") == "schedule" && device.int("controllingSchedule") == schedule.int("number")

    private fun enabled(schedule: JsonObject) = (schedule.long("disableUntil") ?: 0L) >= 0

    /** Whether two schedules run at some common minute of the week. */
    private fun sameTime(a: JsonObject, b: JsonObject): Boolean {
        val week = 7 * 1440
        fun runs(s: JsonObject): List<IntRange> {
            val from = hhmm(s.string("start")); val to = hhmm(s.string("end")).let { if (it <= from) it + 1440 else it }
            return DAYS.indices.filter { s.obj("days").bool(DAYS[it]) == true }.map { it * 1440 + from until it * 1440 + to }
        }
        return runs(a).any { x -> runs(b).any { y -> listOf(-week, 0, week).any { shift -> x.first < y.last + 1 + shift && y.first + shift < x.last + 1 } } }
    }

    private fun deleteSchedule(c: Call, number: String): Any? {
        val device = device(c)
        val schedule = schedules(device).firstOrNull { it.int("number")?.toString() == number || it.string("id") == number }
            ?: throw HttpError(404, "Schedule not found")
        device.getAsJsonArray("schedules").let { it.set(it.indexOf(schedule), JsonNull.INSTANCE) }
        if (controls(device, schedule)) device.addProperty("controller", "default")
        Feed.push(c.user.uid, c.param("deviceId"), "REMOVE", "SCHEDULE", schedule)
        return null
    }

    /** A version's major, minor and patch ("9.2.0"; a missing or unreadable part is 0). */
    private fun versionParts(version: String?) = (version.orEmpty().split('.').map { it.toIntOrNull() ?: 0 } + listOf(0, 0, 0)).take(3)

    /** Whether a car runs older firmware than the newest published for its kind (a Car Pro's device version is 27; "v2" to the app). */
    private fun needsFwUpdate(car: JsonObject): Boolean {
        val newest = State.carFirmware[if (car.string("deviceVer") == "27") "v2" else "v1"] ?: return false
        return versionParts(car.string("fwVersion")).zip(versionParts(newest)).firstOrNull { it.first != it.second }?.let { it.first < it.second } ?: false
    }

    /** One batched car event: every field it carries updates the diffuser. */
    private fun applyCarEvent(device: JsonObject, event: JsonObject, baseUrl: String) {
        val bay = device.obj("bay1")
        event.int("batteryRemaining")?.let { device.addProperty("batteryRemaining", it); device.addProperty("lowBattery", it < 15) }
        event.string("fanIntensity")?.let { bay.addProperty("fanIntensity", it) }
        event.string("firmwareVersion")?.let { device.addProperty("fwVersion", it); device.addProperty("needsFwUpdate", needsFwUpdate(device)) }
        event.long("fragranceWeartime")?.let { bay.addProperty("wearingTime", it) }
        event.int("ledBrightness")?.let { device.addProperty("ledBrightness", it) }
        event.string("deviceDisplayName")?.let { device.obj("displayName").addProperty("name", it) }
        event.string("serialId")?.let { device.addProperty("serialId", it) }
        if (event.has("automaticModeEnabled")) {
            device.add("accelerometerSettings", jsonOf("automaticModeEnabled" to event.bool("automaticModeEnabled"), "wakeUpSensitivity" to event.int("wakeUpSensitivity")))
        }
        if (event.has("fragranceCode")) {
            val code = event.string("fragranceCode")
            val fan = bay.string("fanIntensity")
            if (code == null) device.add("bay1", jsonOf("fanIntensity" to fan)) else if (code != bay.string("code")) {
                insertFragrance(bay, code, baseUrl)
                bay.addProperty("fanIntensity", fan)
                event.long("fragranceWeartime")?.let { bay.addProperty("wearingTime", it) }
            }
        }
        val type = event.string("eventType").orEmpty().lowercase()
        if ("disconnect" !in type) device.addProperty("lastConnectedAt", event.long("informationSynthesizedTime") ?: now())
    }

    private fun rsaKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun pem(label: String, der: ByteArray) =
        "-----BEGIN $label-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) + "\n-----END $label-----\n"
}
