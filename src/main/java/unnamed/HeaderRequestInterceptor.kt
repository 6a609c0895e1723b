/*
 * Intercepts each outgoing HTTP request through a and adds JSON headers. It then adds platform and
 * auth headers chosen by which configured host the request targets. AWS Cognito or Firebase tokens
 * are fetched synchronously on the calling thread. A failure to get a token is logged and the
 * request still proceeds, without the auth headers that were not added. Connectivity exceptions
 * during the call become an error response built by ApiCallHelper, while every other exception
 * propagates to the caller.
 */
package unnamed

import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoNotAuthorizedException
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.DaldeVioConfig
import com.daldevio.base.utility.UserManager
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import timber.log.Timber

class HeaderRequestInterceptor(
    private val mobileApiData: MobileApiData,
    private val userManager: UserManager,
    private val firebaseAuth: FirebaseAuth,
    private val awsAuthManager: AuthManager,
) : p29, uk9, Loggable {

    override val domain = Domain.REST
    override val fileName = "HeaderRequestInterceptor"

    override fun a(chain: p29.a): d1e {
        val request = chain.n()
        val requestHost = request.k().j()
        val baseHost = mobileApiData.baseUrl
        val backupHost = mobileApiData.secondaryUrl

        val builder = request.i()
        builder.a("Accept", "application/json")
        builder.a("Accept-Charset", "utf-8")
        builder.a("Content-Type", "application/json")

        // Gives an explicit zero length to bodiless requests when request.h(), lowercased, is
        // post, put or patch.
        if(request.a() == null && listOf("post", "put", "patch").contains(request.h().lowercase())) {
            builder.a("Content-Length", "0")
        }

        // The branches are tried in order and each host test is a substring check of requestHost
        // against the configured URL. The base host uses AWS headers when version is 4 or higher
        // and Firebase otherwise. A backup host that differs from the base uses AWS. One fixed
        // host gets API key headers, and any other host gets only the JSON headers.
        if (baseHost.contains(requestHost, ignoreCase = true) && mobileApiData.version >= 4) {
            attachPlatformHeaders(builder)
            attachAwsHeaders(builder)
        } else if (baseHost.contains(requestHost, ignoreCase = true)) {
            attachPlatformHeaders(builder)
            attachFirebaseHeaders(builder)
        } else if(backupHost != null
            && baseHost != backupHost
            && backupHost.contains(requestHost, ignoreCase = true)
        ) {
            attachPlatformHeaders(builder)
            attachAwsHeaders(builder)
        } else if ("https://app.swellrewards.com/api/v2".contains(requestHost, ignoreCase = true)) {
            attachYotpoHeaders(builder)
        }

        val exceptionList = listOf(
            UnknownHostException::class,
            ConnectException::class,
            SocketTimeoutException::class
        )

        // onFailure rethrows anything whose exact class is not in exceptionList, so subclasses are
        // rethrown too and getOrElse only sees the three connectivity types.
        return runCatching { chain.a(builder.b()) }
            .onFailure{ throwable ->
                if(!exceptionList.contains(throwable::class)) throw throwable
                Timber.w(this, "Connectivity exception caught", throwable)
            }
            .getOrElse { exception ->
                ApiCallHelper.buildErrorResponse(d1e.a(), request, exception)
            }
    }

    /**
     * Resolves ConfigStore from Koin on every call. If getClientUniqueId or getUserIdOrError
     * throws after Authorization was added, that header stays on the request.
     */
    fun attachAwsHeaders(builder: gwd.a) {
        try {
            Timber.i(this, "Fetching AWS Cognito ID token")
            val provider: ConfigStore = getKoin().j().d().e(ConfigStore::class, null, null)
            builder.a("Authorization", "Bearer ${provider.currentSession().idToken()}")
            builder.a("X-Client-ID", userManager.getClientUniqueId(userManager.getUserIdOrError()))
            Timber.i(this, "Auth headers attached (AWS)")
        } catch (error: Exception) {
            Timber.e(this, "Fetch AWS Cognito ID token error", error)
            // Only the exception's cause is inspected. A not-authorized cause launches a sign-out
            // from both Firebase and AWS, and the current request still goes out.
            when(error.cause) {
                is CognitoNotAuthorizedException -> CoroutineLauncher.f {
                    firebaseAuth.n()
                    awsAuthManager.signOut(false)
                }
            }
        }
    }

    fun attachFirebaseHeaders(builder: gwd.a) {
        // With no signed-in user, no auth headers are added.
        userManager.getSignedInUser()?.let { firebaseUser ->
            try {
                Timber.i(this, "Fetching Firebase ID token")
                // Blocks the interceptor thread for up to 60 seconds. A timeout or task failure
                // lands in the catch below, and the request continues without auth headers.
                val manager = Tasks.await(firebaseUser.u2(false), 60000L, TimeUnit.MILLISECONDS)
                val token = manager.c(); val uid = firebaseUser.z2()
                builder.a("X-Client-ID", userManager.getClientUniqueId(uid))
                builder.a("Authorization", "Bearer $token")
                Timber.i(this, "Auth headers attached (Firebase)")
            } catch (error: Exception) {
                Timber.e(this, "Fetch Firebase ID token error", error)
            }
        }
    }

    /**
     * Added for the base and backup hosts, and always before the auth headers.
     */
    fun attachPlatformHeaders(builder: gwd.a) {
        builder.a("platform", "android")
        builder.a("version", "3.11.9 (0)")
    }

    /**
     * Both values come from static config getters on each call.
     */
    fun attachYotpoHeaders(builder: gwd.a) {
        builder.a("x-api-key", DaldeVioConfig.getCONFIG_YOTPO_API_KEY())
        builder.a("x-guid", DaldeVioConfig.getCONFIG_YOTPO_GUID())
    }
}
