/*
 * Entry activity that shows the system splash on Android 12 and later, then starts MainActivity
 * and finishes at once.
 */
package com.daldevio.android.entry

import android.os.Build
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.daldevio.android.core.MainActivity
import com.daldevio.baseui.activity.BaseActivity

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the splash screen library requires; older versions
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
        }

        super.onCreate(savedInstanceState)
        startActivity(MainActivity.createIntent(this))
        // Finishing removes this activity so Back from MainActivity does not return here.
        finish()
    }

}
