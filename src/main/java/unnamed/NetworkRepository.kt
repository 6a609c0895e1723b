/*
 * Adapts SeldevelApi calls for callers. Each method runs its call through CoroutineRunner.execute
 * and fills in the account id from AppConfig, and the user id from TokenStorage where needed. It
 * also turns a raw token into a "Bearer <token>" value. Callers supply paths, header maps and
 * JSON, and the class keeps no state between calls.
 */
package unnamed

import java.util.UUID

class NetworkRepository(
    private val service: SeldevelApi,
    private val config: AppConfig,
    private val storage: TokenStorage,
) {
    suspend fun postRequest(path: String, token: String?, endPoint: Map<String, String>?) = CoroutineRunner.execute {
        // A null token passes a null authorization value rather than "Bearer null".
        service.fetchExperienceContent(config.accountId(), storage.userId(), path, endPoint, token?.let { "Bearer $token" })
    }

    // Uses the user-specific preview only when a user id is stored
    suspend fun sendRequest(path: String, token: String?, headers: Map<String, String>?) =
        if (storage.userId().isNotEmpty()) {
            CoroutineRunner.execute {
                service.fetchUserExperiencePreview(
                    config.accountId(),
                    storage.userId(),
                    path,
                    headers,
                    token?.let { "Bearer $token" },
                )
            }
        } else {
            CoroutineRunner.execute {
                // Without a stored user id the token parameter is unused, so only the account,
                // path and headers are sent.
                service.fetchExperiencePreview(config.accountId(), path, headers)
            }
        }

    suspend fun postJsonBody(url: String, token: String?, json: String) =
        CoroutineRunner.execute {
            // The json string is passed unchanged, alongside the "application/json; charset=utf-8"
            // media type string.
            service.sendActivity(
                appUrl = config.accountId(),
                endPoint = url,
                token = token?.let { "Bearer $token" },
                body = hwd.a.f(json, rva.e.b("application/json; charset=utf-8")),
            )
        }

    suspend fun updateWithId(userId: String, token: String?, accountId: UUID, json: String) =
        CoroutineRunner.execute {
            // The userId argument goes out as endPoint and the UUID as requestId, while appUrl
            // still comes from config.
            service.qualifyUser(
                appUrl = config.accountId(),
                endPoint = userId,
                token = token?.let { "Bearer $token" },
                requestId = accountId,
                body = hwd.a.f(json, rva.e.b("application/json; charset=utf-8")),
            )
        }

    companion object {
        const val BASE_URL = "https://api.seldevel.net/"
        const val READ_TIMEOUT_SECONDS = 5L
    }
}
