/*
 * Shows a CameraX preview inside Compose and runs barcode analysis on the same camera session. A
 * PreviewView is created once, remembered, and displayed through AndroidView. A DisposableEffect
 * keyed on the lifecycle owner binds the preview and analysis use cases once the camera provider
 * is ready, and unbinds them on dispose.
 */
package unnamed

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * The back camera's preview; every frame goes through BarcodeAnalyzer and the value of the first
 * code read is passed to onNewQrCodeValue. The camera is bound to the screen's lifecycle and
 * released when this leaves the composition. Needs the camera permission already granted.
 */
@Composable
fun QRCodeScannerView(onNewQrCodeValue: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the long-lived analyzer call the latest callback without rebinding
    // the camera when the caller passes a new lambda.
    val onValue by rememberUpdatedState(onNewQrCodeValue)
    val previewView = remember { PreviewView(context) }

    DisposableEffect(lifecycleOwner) {
        val executor = ContextCompat.getMainExecutor(context)
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The provider future completes asynchronously, and binding runs on the main executor once
        // it does.
        providerFuture.addListener({
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so a slow
            // analyzer sees the newest frame rather than a backlog.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { analysis ->
                    analysis.setAnalyzer(executor, BarcodeAnalyzer { barcodes ->
                        barcodes.firstNotNullOfOrNull { it.rawValue }?.let(onValue)
                    })
                }
            providerFuture.get().run {
                // unbindAll first clears any use cases bound by an earlier run of the effect, for
                // example after the lifecycle owner changes.
                unbindAll()
                bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            }
        }, executor)
        onDispose {
            // get() is only called when the future is done, so disposal never blocks waiting for
            // the provider; if it is not done yet, nothing is unbound here.
            if (providerFuture.isDone) providerFuture.get().unbindAll()
        }
    }

    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
}
