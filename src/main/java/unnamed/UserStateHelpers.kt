/*
 * Bridges an AWS mobile client's sign-in state and tokens into the app's stream types, and
 * extracts user details from id tokens. userStateSingle emits the current state and then each
 * listener-reported change, each converted by toAuthState, which decodes the token payload through
 * parseUser and decodeJwt. idTokenFlowable asks the client for tokens once per emitter.
 * updateEndpointUser separately rebuilds the current Pinpoint endpoint profile as an update
 * request carrying a given user.
 */
package unnamed

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.client.UserStateListener
import com.amazonaws.mobile.client.results.Token
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.amazonaws.mobileconnectors.pinpoint.internal.core.PinpointContext
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient
import com.amazonaws.services.pinpoint.model.EndpointDemographic
import com.amazonaws.services.pinpoint.model.EndpointLocation
import com.amazonaws.services.pinpoint.model.EndpointRequest
import com.amazonaws.services.pinpoint.model.EndpointUser
import com.amazonaws.services.pinpoint.model.UpdateEndpointRequest
import com.amazonaws.util.DateUtils
import com.amazonaws.util.VersionInfoUtils
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Date
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each listener callback becomes one onNext, or one onError when the client passes null.
 */
private fun emitUserStateDetails(emitter: EventEmitter, userStateDetails: UserStateDetails?) {
    if (userStateDetails != null) {
        emitter.onNext(userStateDetails.toAuthState())
    } else {
        emitter.onError(NullPointerException("User state is null"))
    }
}

private fun removeUserStateListener(client: AWSMobileClient, listener: UserStateListener) {
    client.removeUserStateListener(listener)
}

/**
 * Emits the current state before registering the listener; if reading that state fails, the error
 * goes to onError, but the listener is still added afterward.
 */
private fun AWSMobileClient.emitUserState (emitter: EventEmitter) {
    try {
        val userState: UserStateDetails? = currentUserState()

        if (userState != null) {
            emitter.onNext(userState.toAuthState())
        } else {
            emitter.onError(NullPointerException("User state is null"))
        }
    } catch (e: java.lang.Exception) {
        emitter.onError(e)
    }

    val userStateListener = UserStateListener { userStateDetails ->
        emitUserStateDetails(emitter, userStateDetails)
    }

    addUserStateListener(userStateListener)
    // Cancelling the emitter unregisters the listener, so the client stops calling into a finished
    // stream.
    emitter.setCancellable { removeUserStateListener(this, userStateListener) }
}

private fun emitIdTokens (client: AWSMobileClient, emitter: SingleResultEmitter) {
    client.getTokens(TokenCallback(emitter))
}

fun UserStateDetails.toAuthState(): AwsUserSession {
    val token = details?.get("token")
    // The cast throws if the token entry is not a String; a null entry leaves the session without
    // token data.
    val parsedToken = if (token != null) token as String else null
    val parsedUser = if (parsedToken != null) parseUser(parsedToken) else null
    val userState = userState

    return AwsUserSession(
        userState = userState,
        userTokenData = if (parsedUser != null) UserTokenData(parsedUser.name ?: "", parsedUser.userId!!, parsedUser.email) else null
    )
}

/**
 * Each emitter gets its own listener through emitUserState.
 */
fun AWSMobileClient.userStateSingle(): EventStream {
    return EventStream.create { emitter -> emitUserState(emitter) }
}

val AWSMobileClient.idToken: Token
    get() {
        return tokens.idToken
    }

val AWSMobileClient.idTokenFlowable: SingleResult
    get() {
        // Each emitter triggers its own getTokens call, answered through TokenCallback.
        return SingleResult.create { emitter -> emitIdTokens(this, emitter) }
    }

/**
 * Treats null, blank and values containing "null" as missing.
 */
fun isMissingValue(value: String?): Boolean {
    // Example: null, "  " and "null" return true, while "Ann" returns false because it is
    // non-blank and has no null substring.
    if (value != null && !value.isBlank()) {
        if (!value.contains("null")) {
            return false
        }
    }
    return true
}

/**
 * Reads the user claims from the token payload; returns null if the token
 * cannot be read or lacks the uid or e-mail claim.
 */
fun parseUser(token: String): ParsedUser? {
    var user: ParsedUser? = null
    // Any decoding, Base64 or JSON failure, including a claim that is not a primitive, is
    // swallowed and yields null.
    try {
        val jwt = decodeJwt(token)
        if (jwt.containsKey("payload")) {
            val claims: JsonObject = Json.parseToJsonElement(jwt["payload"]!!).jsonObject
            val userId = claims["custom:firebase_uid"]?.jsonPrimitive?.content
            val email = claims["email"]?.jsonPrimitive?.content
            // Both uid and e-mail must be present and non-blank; otherwise user stays null even
            // when decoding succeeded.
            if (userId != null && !userId.isBlank() && email != null && !email.isBlank()) {
                // A usable name claim is kept as is, and the other name claims are then ignored.
                var name = claims["name"]?.jsonPrimitive?.content
                // The fallback takes first_name, else given_name, each with a trailing space, then
                // appends family_name. Example: first "Ann" and family "Lee" give "Ann Lee", only
                // "Ann" gives "Ann ", only "Lee" gives "Lee", and none leaves null.
                if (isMissingValue(name)) {
                    val firstName = claims["first_name"]?.jsonPrimitive?.content
                    val givenName = claims["given_name"]?.jsonPrimitive?.content
                    val familyName = claims["family_name"]?.jsonPrimitive?.content
                    name = if (!isMissingValue(firstName)) {
                        "$firstName "
                    } else if (!isMissingValue(givenName)) {
                        "$givenName "
                    } else {
                        null
                    }
                    if (!isMissingValue(familyName)) {
                        name = (name ?: "") + familyName
                    }
                }
                user = ParsedUser(userId, email, name)
            }
        }
    } catch (e: Exception) {
    }
    return user
}

/**
 * Splits a JWT and decodes its header and payload without verifying the signature.
 */
fun decodeJwt(jwt: String): Map<String, String> {
    // Example: "h.p.s" yields three parts, while a token with one dot or three dots fails the
    // require with IllegalArgumentException.
    val parts = jwt.split(".")
    require(parts.size == 3) { "Invalid JWT token format" }
    // Only the first two parts are decoded; the decoder throws IllegalArgumentException on
    // characters outside the URL-safe alphabet, which parseUser catches.
    val header = String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8)
    val payload = String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
    return mapOf("header" to header, "payload" to payload)
}

/**
 * Sends the current endpoint profile to Pinpoint with the given user attached.
 */
fun TargetingClient.updateEndpointUser(context: PinpointContext, endpointUser: EndpointUser) {
    // Each field of the current endpoint profile is copied into fresh request objects, so the
    // request repeats the profile and adds the given user.
    val profile = currentEndpoint()
    val demographic = EndpointDemographic()
        .withAppVersion(profile.demographic.appVersion)
        .withLocale(profile.demographic.locale.toString())
        .withTimezone(profile.demographic.timezone)
        .withMake(profile.demographic.make)
        .withModel(profile.demographic.model)
        .withPlatform(profile.demographic.platform)
        .withPlatformVersion(profile.demographic.platformVersion)
    val location = EndpointLocation()
        .withLatitude(profile.location.latitude)
        .withLongitude(profile.location.longitude)
        .withPostalCode(profile.location.postalCode)
        .withCity(profile.location.city)
        .withRegion(profile.location.region)
        .withCountry(profile.location.country)
    val endpointRequest = EndpointRequest()
        .withChannelType(profile.channelType)
        .withAddress(profile.address)
        .withLocation(location)
        .withDemographic(demographic)
        .withEffectiveDate(DateUtils.c(Date(profile.effectiveDate)))
        .withOptOut(profile.optOut)
        .withAttributes(profile.allAttributes)
        .withMetrics(profile.allMetrics)
        .withUser(endpointUser)
    // The update targets the profile's own application and endpoint ids.
    val updateRequest = UpdateEndpointRequest()
        .withApplicationId(profile.applicationId)
        .withEndpointId(profile.endpointId)
        .withEndpointRequest(endpointRequest)
    // The user agent is appended to the request's client options before the request is handed to
    // the context below.
    val userAgent = PinpointManager::class.java.name + "/" + VersionInfoUtils.c()
    updateRequest.requestClientOptions.appendUserAgent(userAgent)
    context.f().b(updateRequest)
}
