/*
 * Launch activity that may install the system splash screen and then immediately hands off to
 * MainActivity.
 */
package com.daldevio.android.main.activity

import android.os.Build
import android.os.Bundle
import com.daldevio.baseui.activity.BaseActivity
import unnamed.SplashScreenInstaller

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed only on Android 12 and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreenInstaller.install(this)
        }
        super.onCreate(savedInstanceState)

        startActivity(MainActivity.createIntent(this))
        // Finishing removes this activity, so pressing back in MainActivity does not return here.
        finish()
    }
}
