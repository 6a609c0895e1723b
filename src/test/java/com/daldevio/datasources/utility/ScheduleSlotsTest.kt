/*
 * Maps a device JSON through Gson and CarDiffuserMapper.toHomeDiffuser, and checks how null
 * entries in the schedule list become free slots.
 */
package com.daldevio.datasources.utility

import android.app.Application
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.rest.services.devicedata.HomeDiffuserResponseEntity
import com.google.gson.Gson
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A device lists its schedule slots with null for a free one; creating a schedule takes the first free slot. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleSlotsTest {

    @Test
    fun freeSlotsOfTheDeviceListStayFreeForANewSchedule() {
        // Three slots: slot 0 is in use, and slots 1 and 2 are null.
        val json = """{"deviceId":"d1","model":1,"position":0,"displayName":{"name":"Hall","type":"custom"},"schedules":[
            {"number":0,"bay":1,"days":{"monday":true},"start":"0800","end":"1000","intensity":"medium","name":"Morning"},
            null, null]}"""
        val entity = Gson().fromJson(json, HomeDiffuserResponseEntity::class.java)
        // Any call on this ResourceProvider throws, so the test also shows that mapping this
        // entity reads no resources.
        val resources = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ResourceProvider::class.java)) { _, _, _ ->
            error("not used")
        } as ResourceProvider

        val scheduling = CarDiffuserMapper.toHomeDiffuser(entity, resources).scheduling

        assertEquals(1, scheduling.activeSchedulesCount)
        assertEquals(3, scheduling.maxSchedulesCount)
        assertFalse(scheduling.isSchedulesLimitReached)
        // Slot 1, the first null entry, is the one a new schedule takes.
        assertEquals(1, scheduling.freeSlotIndex)
    }
}
