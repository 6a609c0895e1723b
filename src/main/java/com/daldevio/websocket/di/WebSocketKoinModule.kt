/*
 * Registers annotated classes under com.daldevio.websocket with Koin and provides one shared
 * OkHttpClient singleton.
 */
package com.daldevio.websocket.di

import okhttp3.OkHttpClient
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
@ComponentScan("com.daldevio.websocket")
class WebSocketKoinModule {

    @Single
    fun okHttpClient() = OkHttpClient()
}
