/*
 * Decodes an image source into a Drawable through the platform ImageDecoder, sized to the
 * requested scale, and wraps animated results. decode runs its blocking work in an interruptible
 * section. convertSource may re-wrap the input and createImageSource picks an ImageDecoder.Source.
 * The header listener then sets the target size, and configureDecoder applies the allocator,
 * memory, color and alpha options. After decoding, startAnimation sets the repeat count and
 * registers callbacks on the main thread. The nested Factory creates a decoder only when one of
 * its format checks accepts the source.
 */
package unnamed

import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import okio.BufferedSource

class DrawableDecoder(
    private val source: ImageSource,
    private val options: DecodeOptions,
    private val allowConversion: Boolean
) : Decoder2 {

    override suspend fun decode(): DecodeResult {
        // Written inside the header listener and read after decoding, so the result can report
        // whether the target size was shrunk below the raw size.
        var isSampled = false

        // runInterruptible lets cancellation of the coroutine interrupt the blocking decode.
        val drawable = runInterruptible {
            val converted = convertSource(source)
            var decoder: ImageDecoder? = null
            try {
                val imageSource = createImageSource(converted)
                val result = ImageDecoder.decodeDrawable(imageSource) { d, info, _ ->
                    decoder = d

                    // Resolve target dimensions.
                    val rawWidth = info.size.width
                    val rawHeight = info.size.height
                    val scale = options.scale
                    // When the scale is a fill, the raw size is kept on both axes, so the size
                    // check below finds no difference and sets no target size.
                    val dstWidth = if (ScaleChecks.isFill(scale)) rawWidth else ScaleMath.scaledSize(scale.width, options.precision)
                    val dstHeight = if (ScaleChecks.isFill(scale)) rawHeight else ScaleMath.scaledSize(scale.height, options.precision)

                    // Set the target size if it is different from the raw size.
                    val sourceIsEmpty = rawWidth <= 0 || rawHeight <= 0
                    // Skipped when the header reports a zero or negative dimension, or when the
                    // target already equals the raw size.
                    if (!sourceIsEmpty && (rawWidth != dstWidth || rawHeight != dstHeight)) {
                        // Example: raw 400x200 with a computed scale of 0.5 gives a target of
                        // 200x100 and marks the result as sampled.
                        val scale = AnimatedFormats.computeScale(rawWidth, rawHeight, dstWidth, dstHeight, options.precision)
                        isSampled = scale < 1
                        // A scale of 1 or more is applied only when inexact sizes are not allowed;
                        // otherwise the raw size is decoded.
                        if (isSampled || !options.allowInexactSize) {
                            d.setTargetSize(
                                (rawWidth * scale).roundToInt(),
                                (rawHeight * scale).roundToInt()
                            )
                        }
                    }

                    // Runs inside the listener because ImageDecoder options only take effect while
                    // the header callback is active.
                    configureDecoder(d)
                }

                result
            } finally {
                // Both run even when decoding throws. The decoder is null if the listener never
                // ran, and when no conversion happened the caller's own source is closed here.
                decoder?.close()
                converted.close()
            }
        }

        return DecodeResult(startAnimation(drawable), isSampled)
    }

    private fun configureDecoder(decoder: ImageDecoder) {
        // Hardware allocation is used only when ScaleMath.isHardware accepts the requested config;
        // every other config gets software allocation.
        decoder.allocator = if (ScaleMath.isHardware(options.config)) {
            ImageDecoder.ALLOCATOR_HARDWARE
        } else {
            ImageDecoder.ALLOCATOR_SOFTWARE
        }

        // LOW_RAM lets the platform choose a smaller pixel format when RGB_565 is permitted.
        decoder.memorySizePolicy = if (options.allowRgb565) {
            ImageDecoder.MEMORY_POLICY_LOW_RAM
        } else {
            ImageDecoder.MEMORY_POLICY_DEFAULT
        }

        if (options.colorSpace != null) {
            decoder.targetColorSpace = options.colorSpace
        }

        // Inverted because the option names premultiplied alpha while the decoder flag asks for
        // unpremultiplied output.
        decoder.isUnpremultipliedRequired = !options.premultipliedAlpha

        AnimationHelpers.transformation(options.lifecycle)
        decoder.postProcessor = null
    }

    /**
     * Prefers an already pinned byte buffer. Otherwise asset, content and same-package resource
     * URIs go to the platform directly, and any other origin is read as bytes.
     */
    private fun createImageSource(input: ImageSource): ImageDecoder.Source {
        val pinnedSource = input.pinnedSourceOrNull()
        if (pinnedSource != null) return ImageDecoder.createSource(pinnedSource.byteBuffer)

        return when (val fileUri = input.origin()) {
            is AssetUri -> ImageDecoder.createSource(options.context.assets, fileUri.path)
            is ContentUri -> ImageDecoder.createSource(options.context.contentResolver, fileUri.uri)
            is ResourceUri if fileUri.packageName == options.context.packageName -> {
                // Only ids from this app's own package are opened through its resources; other
                // packages fall through to the byte path.
                ImageDecoder.createSource(options.context.resources, fileUri.resId)
            }
            else -> {
                when {
                    // From S a byte array is passed, on R the bytes are wrapped in a ByteBuffer,
                    // and older levels use the pinned source's buffer.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        ImageDecoder.createSource(input.bufferedSource().readBytes())
                    }
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.R -> {
                        ImageDecoder.createSource(ByteBuffer.wrap(input.bufferedSource().readBytes()))
                    }
                    else -> {
                        ImageDecoder.createSource(input.pinnedSource().byteBuffer)
                    }
                }
            }
        }
    }

    private suspend fun startAnimation(drawable: Drawable): Drawable {
        // Only AnimatedImageDrawable results are changed; any other drawable is returned as is.
        if (drawable is AnimatedImageDrawable) {
            val repeatCount = AnimationHelpers.repeatCount(options.lifecycle)
            // A null repeat count from the lifecycle means loop forever.
            drawable.repeatCount = repeatCount ?: AnimatedImageDrawable.REPEAT_INFINITE

            val onStart = AnimationHelpers.onStart(options.lifecycle)
            val onEnd = AnimationHelpers.onEnd(options.lifecycle)
            if (onStart != null || onEnd != null) {
                // Registration is moved to the main dispatcher; immediate avoids a redispatch when
                // already on it.
                withContext(Dispatchers.Main.immediate) {
                    drawable.registerAnimationCallback(ScaleMath.callback(onStart, onEnd))
                }
            }

            return AnimatedResult(drawable, options.precision)
        }
        return drawable
    }

    private fun convertSource(input: ImageSource): ImageSource {
        // Conversion happens only when allowed and the animated-format check accepts the stream;
        // the new source is built over a buffer of the wrapped stream.
        return if (allowConversion && AnimatedFormats.isAnimatedFormat(input.bufferedSource())) {
            val wrapped = WrappedSource(input.bufferedSource())
            ImageSources.create(SourceBuffers.buffer(wrapped), options.context)
        } else {
            input
        }
    }

    class Factory(private val enabled: Boolean = true) : Decoder2.Factory {

        /**
         * Returning null leaves unsupported sources to other factories.
         */
        override fun create(decoderInput: DecoderInput, options: DecodeOptions, hints: DecoderHints): Decoder2? {
            if (!isSupported(decoderInput.source().bufferedSource())) return null
            // enabled becomes allowConversion, so false still decodes but never converts the
            // source.
            return DrawableDecoder(decoderInput.source(), options, enabled)
        }

        fun isSupported(source: BufferedSource): Boolean {
            return AnimatedFormats.isAnimatedFormat(source) ||
                AnimatedFormats.isAnimatedExtraFormat(source) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    AnimatedFormats.isAnimatedHeifFormat(source))
        }

        /**
         * Every Factory instance compares equal, whatever its enabled flag.
         */
        override fun equals(other: Any?) = other is Factory
        override fun hashCode() = Factory::class.java.hashCode()
    }
}
