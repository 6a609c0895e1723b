/*
 * Declares five suspend calls under v1/accounts/{account}. Two post an hwd body, for qualify and
 * activity. Three fetch an ExperienceResponse, for content or previews. Each call takes its path
 * placeholders as separate String parameters, matched by name.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.ActivityResponse
import com.seldevel.data.remote.seldevel.response.QualifyResponse
import com.seldevel.data.remote.seldevel.response.experience.ExperienceResponse

import java.util.UUID

internal interface SeldevelApi {
    /**
     * Unlike sendActivity, this call also sends a seldevel-request-id header built from a UUID.
     */
    @i9c("v1/accounts/{account}/users/{user}/qualify")
    suspend fun qualifyUser(
        @cec("account") account: String,
        @cec("user") user: String,
        @lc8("Authorization") authorization: String,
        @lc8("seldevel-request-id") requestId: UUID,
        @xb1 activity: hwd
    ): QualifyResponse

    /**
     * The query map is passed with encoded = true.
     */
    @my7("v1/accounts/{account}/users/{user}/experience_content/{experienceId}")
    suspend fun fetchExperienceContent(
        @cec("account") account: String,
        @cec("user") user: String,
        @cec("experienceId") experienceId: String,
        @k9d(encoded = true) query: Map<String, String>,
        @lc8("Authorization") authorization: String
    ): ExperienceResponse

    /**
     * This is the only call with no user segment and no Authorization header.
     */
    @my7("v1/accounts/{account}/experience_preview/{experienceId}")
    suspend fun fetchExperiencePreview(
        @cec("account") account: String,
        @cec("experienceId") experienceId: String,
        @k9d(encoded = true) query: Map<String, String>
    ): ExperienceResponse

    /**
     * Same path as the call above but with a users/{user} segment, and it takes an Authorization
     * header.
     */
    @my7("v1/accounts/{account}/users/{user}/experience_preview/{experienceId}")
    suspend fun fetchUserExperiencePreview(
        @cec("account") account: String,
        @cec("user") user: String,
        @cec("experienceId") experienceId: String,
        @k9d(encoded = true) query: Map<String, String>,
        @lc8("Authorization") authorization: String
    ): ExperienceResponse

    @i9c("v1/accounts/{account}/users/{user}/activity")
    suspend fun sendActivity(
        @cec("account") account: String,
        @cec("user") user: String,
        @lc8("Authorization") authorization: String,
        @xb1 activity: hwd
    ): ActivityResponse
}
