/*
 * Runs the Alexa skill account-linking flow on top of the smart-home service and saved Preferences
 * entries. It fetches linking URLs and a state value, stores them with one save timestamp, and
 * later checks a returned state and auth code against those entries and their time windows. It
 * then asks the service to link and clears the saved data. saveAlexaResource must run before
 * savePuraAuthCode or linkAlexa, or validateState finds no saved state and throws. Each network
 * call turns Success into a value and rethrows a Failure's throwable.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.entity.AlexaSkillLinkingSessionExpiredException
import com.daldevio.datasources.entity.AlexaSkillResourceNotFoundException
import com.daldevio.datasources.entity.AlexaSkillResources
import com.daldevio.datasources.entity.InvalidAlexaLinkingStateException
import com.daldevio.datasources.repositories.AlexaRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsRequestEntity
import com.daldevio.rest.services.smarthome.LinkAlexaRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import kotlin.time.Duration.Companion.minutes

import timber.log.Timber
import com.daldevio.datasources.R

/**
 * Koin gives one instance per "userSession" scope and exposes it as AlexaRepository.
 */
@Scope(name = "userSession")
@Scoped(binds = [AlexaRepository::class])
class AlexaSkillRepositoryImpl(
    private val preferences: Preferences,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
): AlexaRepository, Loggable {

    // Validity windows of the saved linking data, in minutes
    companion object {
        /**
         * The auth code window is half the URL and state window, so a saved code expires before
         * the URLs it came from.
         */
        private const val AUTH_CODE_VALIDITY_LIMIT = 5
        private const val URL_VALIDITY_LIMIT = 10
    }

    override val domain = Domain.DATASOURCES
    override val fileName = "AlexaSkillRepositoryImpl"

    /**
     * The comparison is strict. For a timestamp saved at 0 and a 10-minute window, a check at
     * 600000 ms gives 600000 < 600000, which is false, so the entry counts as expired. A timestamp
     * later than now gives a negative difference and counts as valid.
     */
    private fun isTimestampValid(timestamp: Long, timeoutInMinutes: Long): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        return (currentTimestamp - timestamp) < timeoutInMinutes.minutes.inWholeMilliseconds
    }

    /**
     * A missing or mismatched state throws InvalidAlexaLinkingStateException, and a stale state
     * throws the expired exception. Both cases first wipe all saved linking data, so the caller
     * must restart the flow from the beginning.
     */
    private fun validateState(stateToValidate: String) {
        requireNotBlank(stateToValidate) { resourceProvider.getString(R.string.error_alexa_validation_state_empty) }
        val alexaValidationState = preferences.getAlexaSkillValidationState()
        if (alexaValidationState == null || alexaValidationState.first != stateToValidate) {
            clearAlexaLinkingData()
            throw InvalidAlexaLinkingStateException()
        }
        // The state uses the URL window because saveAlexaResource stores it with the same
        // timestamp as the URLs.
        if (!isTimestampValid(alexaValidationState.second, URL_VALIDITY_LIMIT.toLong())) {
            clearAlexaLinkingData()
            throw AlexaSkillLinkingSessionExpiredException()
        }
    }

    /**
     * Unlike validateState, this throws without clearing anything, so stale entries stay saved
     * until clearAlexaLinkingData runs.
     */
    private fun validateTimestamp(timestamp: Long, timeoutInMinutes: Long) {
        if (!isTimestampValid(timestamp, timeoutInMinutes)) {
            throw AlexaSkillLinkingSessionExpiredException()
        }
    }

    override fun clearAlexaLinkingData() {
        preferences.clearAlexaSkillData()
    }

    override suspend fun getAlexaLinkingResources(alexaRedirectURI: String, puraRedirectURI: String): AlexaSkillResources {
        requireNotBlank(alexaRedirectURI) { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        requireNotBlank(puraRedirectURI) { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        val service = apiProvider.smartHomeService
        val response = service.getAlexaAppUrls(GetAlexaAppUrlsRequestEntity(alexaRedirectURI, puraRedirectURI))
        // The string tags this call type for handleRestResponse.
        val result = response.handleRestResponse("com.daldevio.android.call_type.get_alexa_link_resources")
        when (result) {
            is Success -> {
                Timber.i(this, "Alexa app URLs successfully retrieved")
                // The !! assumes a Success always carries a body. A null value throws
                // NullPointerException instead of the mapped exception.
                val value = result.value!!
                return AlexaSkillResources(
                    alexaAppUrl = value.alexaAppUrl,
                    alexaWebUrl = value.alexaFallbackUrl,
                    puraAuthUrl = value.puraAuthorizationUrl,
                    state = value.state)
            }
            is Failure -> throw result.throwable
        }
    }

    override fun getSavedAlexaAppUrl(): String {
        // Each saved entry is a pair of the value and its save timestamp in milliseconds.
        val alexaUrl = preferences.getAlexaSkillAppUrl() ?: throw AlexaSkillResourceNotFoundException()
        validateTimestamp(alexaUrl.second, URL_VALIDITY_LIMIT.toLong())
        return alexaUrl.first
    }

    override fun getSavedPuraAuthCode(): String {
        val puraAuthCode = preferences.getAlexaSkillPuraAuthCode() ?: throw AlexaSkillResourceNotFoundException()
        // The 5-minute window counts from savePuraAuthCode, not from when the URLs were saved.
        validateTimestamp(puraAuthCode.second, AUTH_CODE_VALIDITY_LIMIT.toLong())
        return puraAuthCode.first
    }

    override fun getSavedPuraAuthUrl(): String {
        val puraUrl =  preferences.getAlexaSkillPuraAuthUrl() ?: throw AlexaSkillResourceNotFoundException()
        validateTimestamp(puraUrl.second, URL_VALIDITY_LIMIT.toLong())
        return puraUrl.first
    }

    override suspend fun isAlexaSkillLinked(): Boolean {
        val service = apiProvider.smartHomeService
        val response = service.getAlexaLinkStatus()
        val result = response.handleRestResponse("com.daldevio.android.call_type.get_alexa_link_status")
        when (result) {
            is Success -> {
                Timber.i(this, "Alexa link status successfully retrieved")
                return result.value!!.isSkillLinked
            }

            is Failure -> throw result.throwable
        }
    }

    override suspend fun linkAlexa(puraAuthCode: String, alexaAuthCode: String, alexaRedirectURI: String, puraRedirectURI: String, stateToValidate: String) {
        requireNotBlank(puraAuthCode) { resourceProvider.getString(R.string.error_pura_auth_code_empty) }
        requireNotBlank(alexaAuthCode) { resourceProvider.getString(R.string.error_amazon_auth_code_empty) }
        requireNotBlank(alexaRedirectURI) { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        requireNotBlank(puraRedirectURI) { resourceProvider.getString(R.string.error_redirect_uri_empty) }
        // The argument checks run first, then the state check, and only then the network request.
        // A bad or expired state wipes the saved data before any request is sent.
        validateState(stateToValidate)
        val linkRequestEntity = LinkAlexaRequestEntity(
            alexaAuthCode = alexaAuthCode,
            puraAuthCode = puraAuthCode,
            alexaRedirectURI = alexaRedirectURI,
            puraRedirectURI = puraRedirectURI
        )
        val service = apiProvider.smartHomeService
        val response = service.linkAlexa(linkRequestEntity)
        val result = response.handleRestResponse("com.daldevio.android.call_type.link_alexa")
        when (result) {
            is Success -> {
                Timber.i(this, "Alexa app successfully linked. Clearing data...")
                // Data is cleared only after a successful link. On failure the saved entries
                // remain, so a retry can reuse them while their windows last.
                clearAlexaLinkingData()
            }
            is Failure -> throw result.throwable
        }
    }

    override fun saveAlexaResource(puraAuthUrl: String, alexaAppUrl: String, state: String) {
        // One timestamp is read before the checks, so all three entries start their windows at the
        // same instant.
        val currentTimestamp = System.currentTimeMillis()
        requireNotBlank(puraAuthUrl) { resourceProvider.getString(R.string.error_pura_auth_url_empty) }
        requireNotBlank(alexaAppUrl) { resourceProvider.getString(R.string.error_alexa_app_url_empty) }
        requireNotBlank(state) { resourceProvider.getString(R.string.error_alexa_validation_state_empty) }
        preferences.setAlexaSkillPuraAuthUrl(puraAuthUrl, currentTimestamp)
        preferences.setAlexaSkillAppUrl(alexaAppUrl, currentTimestamp)
        preferences.setAlexaSkillValidationState(state, currentTimestamp)
    }

    override fun savePuraAuthCode(puraAuthCode: String, stateToValidate: String) {
        requireNotBlank(puraAuthCode) { resourceProvider.getString(R.string.error_pura_auth_code_empty) }
        // The state is checked before the code is stored, so a failed check wipes the saved data
        // and leaves no auth code saved.
        validateState(stateToValidate)
        // Saving the code starts its own 5-minute window, which getSavedPuraAuthCode later checks.
        preferences.setAlexaSkillPuraAuthCode(puraAuthCode, System.currentTimeMillis())
    }

    /**
     * Unlinking only calls the service and leaves any saved linking entries in Preferences as they
     * are.
     */
    override suspend fun unlinkAlexa() {
        val service = apiProvider.smartHomeService
        val response = service.unlinkAlexa()
        val result = response.handleRestResponse("com.daldevio.android.call_type.unlink_alexa")
        when (result) {
            is Success -> Timber.i(this, "Alexa app unlinked")
            is Failure -> throw result.throwable
        }
    }
}
