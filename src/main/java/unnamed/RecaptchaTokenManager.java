/*
 * Keeps a map from normalized site key to reCAPTCHA token Task. fetchToken reads that map unless
 * forced, then passes "RECAPTCHA_ENTERPRISE" to auth.s and chains FetchTokenContinuation. getToken
 * reuses or fetches a Task and chains ApplyActionContinuation with the requested action.
 * isEnabledFor consults a client that only setClient assigns, so it returns false until one is
 * set.
 */
package unnamed;

import com.google.android.gms.internal.firebase_auth_api.zzafn;
import com.google.android.gms.internal.firebase_auth_api.zzah;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public final class RecaptchaTokenManager {
    public ConfigProvider configProvider;
    public FirebaseAuth auth;
    public Map cache;
    public zzafn client;
    public TokenScheduler scheduler;

    public RecaptchaTokenManager(ConfigProvider configProvider, FirebaseAuth auth) {
        this(configProvider, auth, new DefaultTokenScheduler());
    }

    public RecaptchaTokenManager(ConfigProvider configProvider, FirebaseAuth auth, TokenScheduler scheduler) {
        this.cache = new HashMap();
        this.configProvider = configProvider;
        this.auth = auth;
        this.scheduler = scheduler;
    }

    public static void setClient(RecaptchaTokenManager manager, zzafn client) {
        manager.client = client;
    }

    // Empty keys share the wildcard cache entry
    public static String cacheKey(String key) {
        return zzah.zzc(key) ? "*" : key;
    }

    public final Task fetchToken(String key, Boolean forceRefresh) {
        key = RecaptchaTokenManager.cacheKey(key);
        // Unboxing means a null forceRefresh throws NullPointerException here, and the same
        // happens in getToken.
        if(!forceRefresh.booleanValue()) {
            Task cached = this.getCachedToken(key);
            if(cached != null) {
                return cached;
            }
        }
        return auth.s("RECAPTCHA_ENTERPRISE").continueWithTask(new FetchTokenContinuation(this, key));
    }

    public final Task getCachedToken(String key) {
        return (Task)cache.get(key);
    }

    public final Task getToken(String key, Boolean forceRefresh, RecaptchaAction action) {
        key = RecaptchaTokenManager.cacheKey(key);
        Task task = this.getCachedToken(key);
        // The condition reduces to forceRefresh or task == null. A forced call therefore always
        // refetches, even when a cached Task exists, and fetchToken then bypasses the cache as
        // well.
        if((forceRefresh.booleanValue() || task == null) && forceRefresh.booleanValue() || task == null) {
            task = this.fetchToken(key, forceRefresh);
        }
        return task.continueWithTask(new ApplyActionContinuation(this, action));
    }

    public final boolean isEnabledFor(String key) {
        boolean enabled = false;
        zzafn currentClient = client;
        // A null client, or one whose zzb rejects the key, yields false.
        if(currentClient != null && currentClient.zzb(key)) {
            enabled = true;
        }
        return enabled;
    }
}
