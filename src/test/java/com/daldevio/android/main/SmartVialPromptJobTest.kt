package com.daldevio.android.main

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.R
import com.daldevio.devicesetup.scanfragrance.grantBackCamera
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import standin.AccountStore
import standin.click
import standin.launchSignedInMain
import standin.nodes
import standin.stopSessionAndKoin
import standin.texts
import standin.waitFor
import standin.waitUntil

/** The diffuser [mac] reports a smart vial of [code] in its bay 2, as it tells the back end; the feed then sends the diffuser to the list. */
private fun MainActivity.insertSmartVial(mac: String, code: String) {
    waitFor("Office")
    val email = runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().getCurrentUser()!!.email }
    val request = Request.Builder().url(System.getProperty("daldevio.rest.url") + "devices/$mac/fragrance/smartVial")
        .header("Authorization", "Bearer " + AccountStore.accessToken(AccountStore.accountFor(email)!!))
        .put("""{"bay":2,"code":"$code","vialId":"vial-$code"}""".toRequestBody("application/json".toMediaType())).build()
    OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
}

/**
 * A smart vial inserted into a listed Pura 4, from the app's start (one start a JVM, so a class a test): the diffusers list
 * prompts with the room and the vial's fragrance until Okay; a vial the diffuser cannot identify prompts to scan its code.
 */
@RunWith(StartRunner::class)
abstract class SmartVialPromptJobs {

    @After
    fun stop() = stopSessionAndKoin()
}

class SmartVialPromptJobTest : SmartVialPromptJobs() {

    @Test
    fun theNewFragrancePromptNamesRoomAndFragranceUntilOkay() {
        val (main, mac) = launchSignedInMain("vial")
        main.insertSmartVial(mac, "CIT")
        val title = main.getString(R.string.dialog_new_fragrance_detected_title, "Office")
        main.waitFor(title)
        assertTrue("Citrus Grove" in main.texts())
        main.click(main.getString(R.string.global_okay))
        main.waitUntil("the prompt to close") { title !in main.texts() }
    }
}

class UnknownSmartVialPromptJobTest : SmartVialPromptJobs() {

    @Test
    fun theUnknownFragrancePromptsScanOpensTheScannerForTheBay() {
        val (main, mac) = launchSignedInMain("unknown-vial")
        main.grantBackCamera()
        main.insertSmartVial(mac, "UKN")
        val bay2 = main.getString(R.string.unknown_fragrance_dialog_diffuser_identifier, "Office", "2")
        main.waitFor(main.getString(R.string.unknown_fragrance_dialog_header))
        assertTrue(bay2 in main.texts())
        main.click(main.getString(R.string.cd_scan_fragrance_code_btn))
        main.waitFor(main.getString(R.string.scan_fragrance_qr_code_title))

        // The scanner is bay 2's: a code on it (typed, as Robolectric's camera hands the analyzer no frames) is confirmed for that bay.
        main.nodes().single { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("CITS"))
        main.waitUntil("Continue to be enabled") {
            main.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(main.getString(R.string.cd_global_btn_continue)) == true && SemanticsProperties.Disabled !in it.config }
        }
        main.click(main.getString(R.string.global_btn_continue))
        main.waitFor(main.getString(R.string.confirm_fragrance_header))
        assertTrue(bay2 in main.texts())
    }
}
