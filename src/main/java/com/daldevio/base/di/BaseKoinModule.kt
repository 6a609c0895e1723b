/*
 * Supplies Firebase Auth and Crashlytics by returning each library's shared getInstance() object.
 */
package com.daldevio.base.di

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BaseKoinModule {
    fun firebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    fun firebaseCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
}
