package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.entity.AlexaSkillLinkingSessionExpiredException
import com.daldevio.datasources.entity.AlexaSkillResourceNotFoundException
import com.daldevio.datasources.entity.InvalidAlexaLinkingStateException
import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsRequestEntity
import com.daldevio.rest.services.smarthome.LinkAlexaRequestEntity
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AlexaSkillRepositoryImpl(
    private val preferences: Preferences,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
) : AlexaRepository, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "AlexaSkillRepositoryImpl"

    /**
     * Rejects a blank state, then requires it to match the state stored by storeLinkingParams and
     * to be under 10 minutes old. Either failure clears all stored linking data, so the flow must
     * start again from storeLinkingParams.
     */
    private fun validateState(stateToValidate: String) {
        stateToValidate.requireNotBlank {
            resourceProvider.getString(R.string.error_alexa_validation_state_empty)
        }

        // Validate that the stateToValidate matches the one we set locally.
        preferences.alexaSkillValidationState.let { validationState ->
            if (validationState == null || validationState.first != stateToValidate) {
                // A mismatch or missing state wipes the session before throwing, so a later retry
                // also finds nothing stored.
                clearAlexaSkillData()
                throw InvalidAlexaLinkingStateException()
            }
            // Checked only after a match, so a wrong state is always reported as invalid rather
            // than expired.
            if (!isWithinTimeout(validationState.second, 10L))
                clearAlexaSkillData().also {
                    throw AlexaSkillLinkingSessionExpiredException()
                }
        }
    }

    /**
     * A utility function that checks if the requested resource is still usable.
     *
     * @param [retentionTimeInMinutes] how long the resource is still usable after creation.
     * @throws [AlexaSkillLinkingSessionExpiredException] if the resource is no longer usable.
     */
    private fun requireNotExpired(timestamp: Long, retentionTimeInMinutes: Long) = require(
        isWithinTimeout(timestamp, retentionTimeInMinutes)
    ) { throw AlexaSkillLinkingSessionExpiredException() }

    /**
     * Strict comparison. With 10 minutes the limit is 600000 ms, so an age of exactly 600000 ms
     * counts as expired. A timestamp in the future gives a negative difference and counts as
     * valid.
     */
    private fun isWithinTimeout(timestamp: Long, timeoutInMinutes: Long): Boolean {
        // Initialize the difference between current time and the timestamp.
        val timeDifference = System.currentTimeMillis() - timestamp

        // Set the time out for the given time out.
        val timeoutInMilli = timeoutInMinutes.toDuration(DurationUnit.MINUTES).inWholeMilliseconds

        // Return true if the difference is less than the set timeout.
        return timeDifference < timeoutInMilli
    }

    override suspend fun unlinkAlexa() {
        // Make the API call to unlink the user's current account.
        apiProvider.alexaApi.unlink().handleResponse("com.daldevio.android.call_type.unlink_alexa").also { callResult ->
            when (callResult) {
                is CallSuccess -> Logger.i(this, "Alexa app unlinked")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    /**
     * Unlike validateState, expiry here throws without clearing the stored data.
     */
    override fun getAlexaAppUrl(): String {
        // Resolve the alexa app url.
        val resolvedUrl = preferences.alexaSkillAppUrl ?: throw AlexaSkillResourceNotFoundException()

        // Check if the retention time has passed.
        requireNotExpired(resolvedUrl.second, 10L)

        // If all good, return it.
        return resolvedUrl.first
    }

    override fun clearAlexaSkillData() {
        // Clear any stored alexa skill data.
        preferences.clearAlexaSkillData()
    }

    /**
     * The auth code gets its own 5-minute window, timed from validateAndStoreAuthCode rather than
     * from storeLinkingParams.
     */
    override fun getPuraAuthCode(): String {
        // Resolve the pura auth code.
        val resolvedCode = preferences.alexaSkillPuraAuthCode ?: throw AlexaSkillResourceNotFoundException()

        // Check if the retention time has passed.
        requireNotExpired(resolvedCode.second, 5L)

        // If all good, return it.
        return resolvedCode.first
    }

    /**
     * One timestamp is taken before validation and shared by all three values, so they expire
     * together. Every check runs before the first write, so blank input stores nothing.
     */
    override fun storeLinkingParams(puraAuthUrl: String, alexaAppUrl: String, state: String) {
        // Get the timestamp of when the call was made.
        val timestamp = System.currentTimeMillis()

        // Validate parameters then store them.
        puraAuthUrl.requireNotBlank {
            resourceProvider.getString(R.string.error_pura_auth_url_empty)
        }

        alexaAppUrl.requireNotBlank {
            resourceProvider.getString(R.string.error_alexa_app_url_empty)
        }

        state.requireNotBlank {
            resourceProvider.getString(R.string.error_alexa_validation_state_empty)
        }

        preferences.setAlexaSkillPuraAuthUrl(puraAuthUrl, timestamp)
        preferences.setAlexaSkillAppUrl(alexaAppUrl, timestamp)
        preferences.setAlexaSkillValidationState(state, timestamp)
    }

    override suspend fun isAlexaLinked(): Boolean =
        apiProvider.alexaApi.getLinkStatus().handleResponse("com.daldevio.android.call_type.get_alexa_link_status").let { callResult ->
            when (callResult) {
                is CallSuccess -> {
                    Logger.i(this, "Alexa link status successfully retrieved")
                    // A successful call with a null body throws a NullPointerException here.
                    callResult.value!!.isSkillLinked
                }
                is ErrorState -> throw callResult.throwable
            }
        }

    override suspend fun linkAlexa(
        puraAuthCode: String,
        alexaAuthCode: String,
        alexaRedirectURI: String,
        puraRedirectURI: String,
        stateToValidate: String
    ) {
        // Validate the provided parameters.
        puraAuthCode.requireNotBlank { resourceProvider.getString(R.string.error_pura_auth_code_empty) }
        alexaAuthCode.requireNotBlank { resourceProvider.getString(R.string.error_amazon_auth_code_empty) }
        alexaRedirectURI.requireNotBlank { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        puraRedirectURI.requireNotBlank { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        // Runs after the blank checks and before the network call. A bad or expired state clears
        // stored data, and the API is never called.
        validateState(stateToValidate)

        // Make the API call to link the Alexa app.
        apiProvider.alexaApi.linkAlexa(
            LinkAlexaRequestEntity(
                alexaAuthCode,
                puraAuthCode,
                alexaRedirectURI,
                puraRedirectURI
            )
        ).handleResponse("com.daldevio.android.call_type.link_alexa").let { callResult ->
            when (callResult) {
                is CallSuccess -> {
                    // Stored data is cleared only on success. On failure it stays, so a retry
                    // within the time windows can reuse it.
                    Logger.i(this, "Alexa app successfully linked. Clearing data...")

                    // Clear any data associated with this session.
                    clearAlexaSkillData()
                }
                is ErrorState -> {
                    throw callResult.throwable
                }
            }
        }
    }

    override fun getPuraAuthUrl(): String {
        // Resolve the pura auth url.
        val resolvedUrl = preferences.alexaSkillPuraAuthUrl ?: throw AlexaSkillResourceNotFoundException()

        // Check if the retention time has passed.
        requireNotExpired(resolvedUrl.second, 10L)

        // If good, return it.
        return resolvedUrl.first
    }

    /**
     * The returned URLs and state are not stored here. The caller must pass them to
     * storeLinkingParams before validateState can succeed.
     */
    override suspend fun getAlexaAppUrls(alexaRedirectURI: String, puraRedirectURI: String): AlexaAppUrls {
        // Validate the provided parameters.
        alexaRedirectURI.requireNotBlank { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        puraRedirectURI.requireNotBlank { resourceProvider.getString(R.string.error_redirect_uri_empty) }

        // Make the API call to get the app URLs.
        apiProvider.alexaApi.getAlexaAppUrls(
            GetAlexaAppUrlsRequestEntity(
                alexaRedirectURI,
                puraRedirectURI
            )
        ).handleResponse("com.daldevio.android.call_type.get_alexa_link_resources").let { callResult ->
            return when (callResult) {
                is CallSuccess -> {
                    Logger.i(this, "Alexa app URLs successfully retrieved")
                    // A successful call with a null body throws a NullPointerException here.
                    callResult.value!!.let { appUrls ->
                        AlexaAppUrls(
                            appUrls.alexaAppUrl,
                            appUrls.alexaFallbackUrl,
                            appUrls.puraAuthorizationUrl,
                            appUrls.state
                        )
                    }
                }
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override fun validateAndStoreAuthCode(puraAuthCode: String, stateToValidate: String) {
        // Validate the provided parameters.
        puraAuthCode.requireNotBlank { resourceProvider.getString(R.string.error_pura_auth_code_empty) }
        // The code is stored only after the state check passes, with a fresh timestamp that starts
        // its 5-minute window.
        validateState(stateToValidate)

        // If all good, store the pura auth code.
        preferences.setAlexaSkillPuraAuthCode(puraAuthCode, System.currentTimeMillis())
    }
}
