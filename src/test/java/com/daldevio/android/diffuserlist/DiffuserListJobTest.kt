package com.daldevio.android.diffuserlist

import com.daldevio.android.StartRunner
import com.daldevio.aws.user.AwsUserManager
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import standin.AccountStore
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import unnamed.R

/** The Diffusers tab lists the account's diffusers from the stand-in back end and follows their state as the device-state feed reports it. */
@RunWith(StartRunner::class)
class DiffuserListJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theListShowsTheDiffuserAndFollowsItsLiveState() {
        val (main, mac) = launchSignedInMain("list")
        main.waitFor("Office")
        val alwaysOn = main.getString(R.string.diffuser_status_always_on)
        assertFalse(alwaysOn in main.texts())

        // The diffuser is switched on elsewhere (another phone of the account): the feed brings its new state to the list.
        val email = runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().getCurrentUser()!!.email }
        val request = Request.Builder().url(System.getProperty("daldevio.rest.url") + "devices/$mac/alwaysOn")
            .header("Authorization", "Bearer " + AccountStore.accessToken(AccountStore.accountFor(email)!!))
            .post("""{"bay":1}""".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
        main.waitFor(alwaysOn)
    }
}
