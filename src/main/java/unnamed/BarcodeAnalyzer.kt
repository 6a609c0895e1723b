/*
 * Runs ML Kit barcode scanning on CameraX analysis frames, skipping any frame that arrives within
 * 5 ms of the last analyzed one. Each frame goes through its own scanner client. Results come back
 * asynchronously, and only non-empty barcode lists reach the callback. Whatever the scan's
 * outcome, the completion listener closes both the frame and the scanner.
 */
package unnamed

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.TimeUnit

class BarcodeAnalyzer(
    private val onBarcodeDetected: (List<Barcode>) -> Unit
) : ImageAnalysis.Analyzer {

    private var lastAnalyzedTimeMillis: Long = 0

    override fun analyze(imageProxy: ImageProxy) {
        val currentTime = System.currentTimeMillis()
        val timeElapsed = currentTime - lastAnalyzedTimeMillis
        // This works out to 5 ms. For example, a frame 3 ms after the last analyzed one is closed
        // unscanned, while one 6 ms after is scanned.
        val analyzeInterval = TimeUnit.MILLISECONDS.toMillis(5)

        if (timeElapsed >= analyzeInterval) {
            imageProxy.image?.let { mediaImage ->
                val options = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    .build()
                // A new client is built for every analyzed frame and closed at completion, so no
                // scanner state carries over between frames.
                val scanner = BarcodeScanning.getClient(options)

                val inputImage = InputImage.fromMediaImage(
                    mediaImage,
                    imageProxy.imageInfo.rotationDegrees
                )
                scanner.process(inputImage)
                    .addOnSuccessListener { barcodes ->
                        handleDetectedBarcodes(barcodes)
                    }
                    .addOnFailureListener { e ->
                        logScanFailure(e)
                    }
                    .addOnCompleteListener {
                        // CameraX holds back further frames until this proxy is closed, so closing
                        // here on success and failure alike keeps analysis flowing.
                        closeImageProxy(imageProxy)
                        scanner.close()
                    }
            }
            // The timestamp is set as soon as the scan starts, not when it ends.
            lastAnalyzedTimeMillis = currentTime
        } else {
            // Skipped frames must be closed too, or the camera stops delivering new ones.
            imageProxy.close()
        }
    }

    private fun handleDetectedBarcodes(barcodes: List<Barcode>) {
        if (barcodes.isNotEmpty()) {
            onBarcodeDetected(barcodes)
        }
    }

    private fun logScanFailure(e: Exception) {
        // Scan failures are ignored.
    }

    private fun closeImageProxy(imageProxy: ImageProxy) {
        imageProxy.close()
    }
}
