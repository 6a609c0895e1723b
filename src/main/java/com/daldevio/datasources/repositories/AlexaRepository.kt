/*
 * Declares the contract for linking an Alexa skill. Suspending calls fetch the linking resources,
 * link the skill, unlink it and report whether it is linked. Plain calls save and read back an
 * auth URL, an Alexa app URL and a puraAuthCode, and clear that data. Each save and linkAlexa take
 * a state string alongside their values.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.AlexaSkillResources

interface AlexaRepository {

    /**
     * The result is nullable, so callers must handle getting no AlexaSkillResources back.
     */
    suspend fun getAlexaLinkingResources(alexaRedirectURI: String,
                                         puraRedirectURI: String): AlexaSkillResources?
    fun saveAlexaResource(puraAuthUrl: String,
                          alexaAppUrl: String,
                          state: String)

    fun savePuraAuthCode(puraAuthCode: String,
                         stateToValidate: String)

    /**
     * Each saved-value getter returns a nullable String, so callers must handle an absent value.
     */
    fun getSavedPuraAuthUrl(): String?

    fun getSavedAlexaAppUrl(): String?

    fun getSavedPuraAuthCode(): String?

    suspend fun linkAlexa(puraAuthCode: String,
                          alexaAuthCode: String,
                          alexaRedirectURI: String,
                          puraRedirectURI: String,
                          stateToValidate: String)

    suspend fun unlinkAlexa()

    suspend fun isAlexaSkillLinked(): Boolean

    fun clearAlexaLinkingData()

}
