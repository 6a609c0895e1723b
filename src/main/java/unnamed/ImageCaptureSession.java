/*
 * Sets up one image capture pipeline from an image config: a CaptureStage feeds a FrameProcessor,
 * whose output becomes the input of an ExecutorQueue running on the config's executor. The
 * constructor, setOnImageCallback, release and getPendingCount all call ThreadChecks.checkThread
 * before doing anything. createSessionBuilder builds a session builder that carries the capture
 * stage's output.
 */
package unnamed;

import android.util.Size;

import j$.util.Objects;

import java.util.concurrent.Executor;

public class ImageCaptureSession {

    static final byte JPEG_QUALITY_MIN_LATENCY = 95;
    static final byte JPEG_QUALITY_MAX_QUALITY = 100;

    public static final PipelineSupport PIPELINE_SUPPORT = new PipelineSupport();

    public final androidx.camera.core.impl.l mImageConfig;

    public final androidx.camera.core.impl.g mProcessingConfig;

    public final ExecutorQueue mExecutorQueue;

    public final CaptureStage.Settings mSettings;
    public final FrameProcessor frameProcessor;
    public final CaptureStage pipeline;

    public ImageCaptureSession(androidx.camera.core.impl.l imageConfig, Size cameraResolution, CaptureBundle captureConfig,
            boolean isImageEnhancementEnabled) {
        ThreadChecks.checkThread();

        mImageConfig = imageConfig;
        // The processing config is derived from the image config through a static builder chain.
        mProcessingConfig = androidx.camera.core.impl.g.a.i(imageConfig).h();
        pipeline = new CaptureStage();
        frameProcessor = new FrameProcessor();

        // CameraExecutors.defaultExecutor() is passed to the config as the fallback; a null result
        // throws here.
        Executor imageIO = Objects.requireNonNull(imageConfig.V(CameraExecutors.defaultExecutor()));
        mExecutorQueue = new ExecutorQueue(imageIO, null);

        int formatOut = imageConfig.k();

        // getMaxImageCount reads mImageConfig, so the field must already be set above.
        int maxImages = getMaxImageCount();
        imageConfig.U();

        // Input and output formats are the same here, so frames keep the config's format.
        int formatIn = formatOut;
        mSettings = CaptureStage.Settings.create(cameraResolution, formatIn, maxImages,
                isImageEnhancementEnabled, null);

        // Wires the stages in data order: the pipeline output goes to frameProcessor, whose result
        // feeds mExecutorQueue.
        mExecutorQueue.setInput(frameProcessor.process(pipeline.start(mSettings)));
    }

    public androidx.camera.core.impl.t.b createSessionBuilder(Size outputSize) {
        final androidx.camera.core.impl.t.b builder = androidx.camera.core.impl.t.b.p(mImageConfig, outputSize);
        // Attaches the capture stage's output to the builder so the session delivers frames into
        // the pipeline.
        builder.h(mSettings.getOutput());
        return builder;
    }

    public void setOnImageCallback(androidx.camera.core.b.a callback) {
        ThreadChecks.checkThread();
        pipeline.setOnImageCallback(callback);
    }

    /**
     * Releases the stages in the same order data flows through them: pipeline, processor, then
     * queue.
     */
    public void release() {
        ThreadChecks.checkThread();
        pipeline.release();
        frameProcessor.release();
        mExecutorQueue.release();
    }

    public final int getMaxImageCount() {
        Integer value = (Integer) mImageConfig.d(androidx.camera.core.impl.l.K, null);
        if (value != null) {
            return value;
        }
        // Fallback when the option is not set.
        return 256;
    }

    public int getPendingCount() {
        ThreadChecks.checkThread();
        return pipeline.getPendingCount();
    }
}
