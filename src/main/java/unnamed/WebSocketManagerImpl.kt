package unnamed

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
import com.daldevio.websocket.entity.WebSocketOpenedConfirmation
import com.daldevio.websocket.entity.WebSocketRecord
import com.daldevio.websocket.service.WebSocketClosingByPeerException
import kotlinx.coroutines.TimeoutCancellationException

class WebSocketManagerImpl(private val awsUserManager: AwsUserManager): WebSocketManager, KoinAccess,Loggable{
    override val domain: Domain = Domain.WEBSOCKET
    override val fileName: String = "WebSocketManagerImpl"
    private var webSocket: SocketConnection? = null
    private var disconnecting = false
    /**
     * Replay of one, seeded with CLOSED, so the state can be read before any socket has opened and
     * awaitDisconnected always sees the latest value.
     */
    private val connectionState = replaySharedFlow(1).apply{tryEmit(WebSocketConnectionState.CLOSED)}
    private val storeLazy: Lazy<Store> =lazy(LazyModes.defaultMode()){getKoin().scopeRegistry().rootScope().get(Store::class,null,null)
    }
    private val store: Store
        get()=storeLazy.value

    //channel flow
    override fun messageFlow(): Flow3<Any> = callbackFlowOf{
        webSocket=store.newWebSocket(buildRequest(),object: SocketEventListener(){
            override fun onClosing(webSocket: SocketConnection, code: Int, reason: String){
                AppLogger.i(this@WebSocketManagerImpl,"WebSocketListener Closed. Code: $code. Reason: $reason. ")
                connectionState.tryEmit(WebSocketConnectionState.CLOSED)
                it.close()
            }
            override fun onClosed(webSocket: SocketConnection, code: Int, reason: String){
                AppLogger.i(this@WebSocketManagerImpl,"WebSocketListener Closing. Code: $code. Reason: $reason.")
                connectionState.tryEmit(WebSocketConnectionState.CLOSING)
                // A 1001 close reaches collectors as WebSocketClosingByPeerException; any other
                // code ends the flow normally.
                if (code==1001){
                    it.close(WebSocketClosingByPeerException(code, reason))
                }else{
                    it.close()
                }
            }
            override fun onFailure(webSocket: SocketConnection,t: Throwable,response: HttpResponse?){
                AppLogger.e(this@WebSocketManagerImpl,"Failure in WebSocketListener. Message: ${t.message}. Response: $response [${t.cause}]")
                connectionState.tryEmit(WebSocketConnectionState.FAILURE)
                it.close(t)
            }
            override fun onTextMessage(webSocket: SocketConnection,text: String){
                try{
                    AppLogger.d(this@WebSocketManagerImpl,"Received data on websocket. $text")
                    // A malformed message is logged and dropped; the flow stays open.
                    val record=Gson().fromJson(text, WebSocketRecord::class.java)as WebSocketRecord
                    it.trySend(record)
                    }catch (ex:Exception){
                    AppLogger.e(this@WebSocketManagerImpl,"Error while parsing WebSocketRecord data from JSON.",ex)
                }
            }
            override fun onOpen(webSocket: SocketConnection,response: HttpResponse){
                AppLogger.i(this@WebSocketManagerImpl,"WebSocket connection open [${response.code()}] [${response.message()}]")
                connectionState.tryEmit(WebSocketConnectionState.OPEN)
                // Collectors get this marker before any WebSocketRecord, so they can tell when the
                // socket has opened.
                it.trySend(WebSocketOpenedConfirmation)
            }
        })
        // Runs when the collector cancels or the flow is closed by a callback; sends a normal 1000
        // close and drops the reference.
        AwaitCloseHelper(it){
            AppLogger.d(this@WebSocketManagerImpl,"Web socket emitter flow cancelled. Closing web socket.")
            webSocket?.close(1000,"Web socket emitter cancelled.")
            clearWebSocket()
        }
    }
    override fun disconnect(){
        // Repeated calls return at once while a disconnect is already running.
        if(disconnecting){
            return
        }
        disconnecting=true
        // Blocks the calling thread for up to about 1.5 seconds.
        CoroutineLauncher.runBlocking(LocalDispatchers.IO){
            // Falls back to cancelling the socket when it doesn't close within 1.5 seconds.
            try{
                TimeoutHelper.withTimeout(1500){ awaitDisconnected() }
                disconnecting=false
            }catch(e:TimeoutCancellationException){
                AppLogger.w(this@WebSocketManagerImpl,"Web Socket doesn't close in time.")
                // After the timeout, state is forced to CLOSED so later disconnects do not wait on
                // this socket again.
                webSocket?.cancel()
                clearWebSocket()
                connectionState.tryEmit(WebSocketConnectionState.CLOSED)
                disconnecting=false
            }
        }
    }
    // Closes an open socket and waits until its state becomes CLOSED or FAILURE.
    private suspend fun awaitDisconnected(){
        // Only an OPEN socket is closed; in any other state nothing happens and the reference is
        // kept.
        if(connectionState.firstValue()==WebSocketConnectionState.OPEN){
            webSocket?.close(1000,"Disconnection invoked by client.")
            connectionState.takeWhileMatches{it!=WebSocketConnectionState.CLOSED && it!=WebSocketConnectionState.FAILURE }.collectAll{}
            AppLogger.d(this,"Web Socket closed in time.")
            clearWebSocket()
        }
    }
    private fun clearWebSocket(){
        webSocket=null
    }
    private fun buildRequest(): HttpRequest{
        // The token is read for each new connection, so every messageFlow collection uses the
        // current credentials.
        val accessToken=awsUserManager.credentials().accessToken()

        return HttpRequest.Builder()
                .url(FeatureFlags.Remote.webSocketUrl)
                .header("Authorization","Bearer $accessToken")
                .header("version","2")
                .build()
    }
}
