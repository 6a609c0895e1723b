package com.daldevio.base.di

import com.google.firebase.auth.FirebaseAuth

class BaseKoinModule {
    /**
     * Returns the FirebaseAuth instance for the default Firebase app on every call.
     */
    fun firebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()
}
