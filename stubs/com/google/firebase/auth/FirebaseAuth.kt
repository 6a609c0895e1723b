// Stand-in for firebase-auth: an in-memory signed-out state; sign-in only with a custom token from the stand-in AccountStore.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import standin.AccountStore

interface UserInfo {
    val email: String?
}

class GetTokenResult internal constructor(val token: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseUser internal constructor(private val account: AccountStore.Account) : UserInfo {
    private var idToken = AccountStore.idToken(account)

    val uid: String get() = account.uid
    override val email: String? get() = account.email
    /** Stand-in accounts carry no display name. */
    val displayName: String? get() = null

    /** A custom-token user has no linked providers. */
    val providerData: List<UserInfo> get() = emptyList()

    @Synchronized
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh) idToken = AccountStore.idToken(account)
        return Tasks.forResult(GetTokenResult(idToken))
    }
}

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = LinkedHashSet<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> = try {
        val user = FirebaseUser(AccountStore.redeemCustomToken(token))
        currentUser = user
        notifyListeners()
        // The task is already complete when it is returned, whereas Firebase completes it only
        // after the token has been checked by its server.
        Tasks.forResult(AuthResult(user))
    } catch (e: AccountStore.AccountException) {
        Tasks.forException(FirebaseException("The custom token is not valid.", e))
    }

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    /** The listener hears the current state at once, then every sign-in and sign-out. */
    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.add(listener) }
        // The listener runs at once on the caller's thread, unlike Firebase, which delivers auth
        // state changes on the main thread.
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    private fun notifyListeners() {
        synchronized(listeners) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val default by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = default
    }
}
