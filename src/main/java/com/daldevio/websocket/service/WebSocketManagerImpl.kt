/*
 * Opens a WebSocket to the remotely configured URL and exposes it as a cold Flow. Each collection
 * of observeRecords builds an authorized request and connects. It forwards an open confirmation
 * and then parsed records until the socket closes, fails or the collector cancels. Listener
 * callbacks publish lifecycle changes into a shared, replaying connection-state flow. disconnect
 * reads that state to close an open socket, and it blocks until the listener reports CLOSED or
 * FAILURE, cancelling the socket after a timeout. The flow and disconnect share one socket field,
 * so only the latest connection is reachable.
 */
package com.daldevio.websocket.service

import com.daldevio.aws.user.AwsUserManager
import com.google.gson.Gson
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.websocket.entity.WebSocketConnectionState
import com.daldevio.websocket.entity.WebSocketData
import com.daldevio.websocket.entity.WebSocketOpenedConfirmation
import com.daldevio.websocket.entity.WebSocketRecord
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class WebSocketManagerImpl(private val awsUserManager: AwsUserManager): WebSocketManager, KoinComponent, Loggable {
    override val domain: Domain = Domain.WEBSOCKET
    override val fileName: String = "WebSocketManagerImpl"
    /**
     * Overwritten by every observeRecords collection and set to null by clearWebSocket, so
     * disconnect acts only on the socket stored last.
     */
    private var webSocket: WebSocket? = null
    /**
     * Stops disconnect from running twice at once; it is reset on both the success path and the
     * timeout path.
     */
    private var disconnecting = false
    /**
     * replay = 1 keeps the latest state, so this tryEmit succeeds with no subscribers and first()
     * returns CLOSED before any connection exists.
     */
    private val connectionState = MutableSharedFlow<WebSocketConnectionState>(replay = 1).apply { tryEmit(WebSocketConnectionState.CLOSED) }
    private val okHttpClient: OkHttpClient by inject()

    //channel flow
    override fun observeRecords(): Flow<WebSocketData> = callbackFlow {
        webSocket=okHttpClient.newWebSocket(buildRequest(),object: WebSocketListener(){
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String){
                Timber.i(this@WebSocketManagerImpl,"WebSocketListener Closed. Code: $code. Reason: $reason. ")
                connectionState.tryEmit(WebSocketConnectionState.CLOSED)
                this@callbackFlow.close()
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String){
                Timber.i(this@WebSocketManagerImpl,"WebSocketListener Closing. Code: $code. Reason: $reason.")
                connectionState.tryEmit(WebSocketConnectionState.CLOSING)
                // Code 1001 ends the flow with WebSocketClosingByPeerException, so collectors see
                // an error; any other code completes the flow normally.
                if (code==1001){
                    this@callbackFlow.close(WebSocketClosingByPeerException(code, reason))
                }else{
                    this@callbackFlow.close()
                }
            }
            override fun onFailure(webSocket: WebSocket,t: Throwable,response: Response?){
                Timber.e(this@WebSocketManagerImpl,"Failure in WebSocketListener. Message: ${t.message}. Response: $response [${t.cause}]")
                connectionState.tryEmit(WebSocketConnectionState.FAILURE)
                this@callbackFlow.close(t)
            }
            override fun onMessage(webSocket: WebSocket,text: String){
                try{
                    Timber.d(this@WebSocketManagerImpl,"Received data on websocket. $text")
                    // A message that fails to parse is logged and dropped without closing the
                    // flow; the result of trySend is not checked.
                    val record=Gson().fromJson(text, WebSocketRecord::class.java)as WebSocketRecord
                    this@callbackFlow.trySend(record)
                    }catch (ex:Exception){
                    Timber.e(this@WebSocketManagerImpl,"Error while parsing WebSocketRecord data from JSON.",ex)
                }
            }
            override fun onOpen(webSocket: WebSocket,response: Response){
                Timber.i(this@WebSocketManagerImpl,"WebSocket connection open [${response.code}] [${response.message}]")
                connectionState.tryEmit(WebSocketConnectionState.OPEN)
                // Collectors receive this marker ahead of any record once the handshake succeeds.
                this@callbackFlow.trySend(WebSocketOpenedConfirmation)
            }
        })
        // Runs when the listener closes the channel or the collector cancels; it sends normal
        // closure code 1000 and drops the reference.
        awaitClose {
            Timber.d(this@WebSocketManagerImpl,"Web socket emitter flow cancelled. Closing web socket.")
            webSocket?.close(1000,"Web socket emitter cancelled.")
            clearWebSocket()
        }
    }
    override fun disconnect(){
        if(disconnecting){
            return
        }
        disconnecting=true
        // Blocks the calling thread until the wait below finishes or times out.
        runBlocking(LocalDispatchers.IO){
            // Falls back to cancelling the socket when it doesn't close within 1.5 seconds.
            try{
                // awaitDisconnected returns at once when the latest state is not OPEN, so an idle
                // manager disconnects without waiting.
                withTimeout(1500){ awaitDisconnected() }
                disconnecting=false
            }catch(e:TimeoutCancellationException){
                Timber.w(this@WebSocketManagerImpl,"Web Socket doesn't close in time.")
                // Drops the connection at once instead of closing it gracefully; CLOSED is emitted
                // here so that later reads of the state see a closed socket.
                webSocket?.cancel()
                clearWebSocket()
                connectionState.tryEmit(WebSocketConnectionState.CLOSED)
                disconnecting=false
            }
        }
    }
    // Closes an open socket and waits until its state becomes CLOSED or FAILURE.
    private suspend fun awaitDisconnected(){
        if(connectionState.first()==WebSocketConnectionState.OPEN){
            webSocket?.close(1000,"Disconnection invoked by client.")
            // Suspends on the replaying flow until the listener emits CLOSED (from onClosing) or
            // FAILURE; any other state is skipped.
            connectionState.takeWhile{it!=WebSocketConnectionState.CLOSED && it!=WebSocketConnectionState.FAILURE }.collect{}
            Timber.d(this,"Web Socket closed in time.")
            clearWebSocket()
        }
    }
    private fun clearWebSocket(){
        webSocket=null
    }
    private suspend fun buildRequest(): Request{
        // The token is read for each new connection, so every observeRecords collection uses the
        // current credentials.
        val accessToken=awsUserManager.userAccessToken()

        return Request.Builder()
                .url(FeatureFlags.Remote.webSocketUrl)
                .header("Authorization","Bearer $accessToken")
                .header("version","2")
                .build()
    }
}
