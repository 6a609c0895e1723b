/*
 * Converts between the ImageBitmapHolder wrapper and android.graphics.Bitmap, and maps
 * ImageBitmapConfig int codes to and from Bitmap.Config. Creation and wrapping both produce
 * AndroidImageBitmap, which is the only holder type getAsAndroidBitmap can unwrap. The RGBA_F16
 * and HARDWARE configs are mapped only on API 26 and later; on older versions their codes fall
 * back to ARGB_8888.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

public abstract class BitmapConversionKt {
    public static final ImageBitmapHolder createBitmap(int i, int i2, int i3, boolean z, ImageColorSpace colorSpace) {
        // The converted config is used only on the pre-26 path; on API 26 and later BitmapApi26
        // receives the raw code i3.
        Bitmap.Config bitmapConfig = toBitmapConfig(i3);
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= 26) {
            bitmap = BitmapApi26.createBitmap(i, i2, i3, z, colorSpace);
        } else {
            // This call takes no color space, so colorSpace is ignored before API 26, and the
            // alpha flag is applied after creation.
            bitmap = Bitmap.createBitmap((DisplayMetrics) null, i, i2, bitmapConfig);
            bitmap.setHasAlpha(z);
        }
        return new AndroidImageBitmap(bitmap);
    }

    public static final Bitmap getAsAndroidBitmap(ImageBitmapHolder imageBitmap) {
        if (imageBitmap instanceof AndroidImageBitmap) {
            return ((AndroidImageBitmap) imageBitmap).getBitmap();
        }
        // Holders of any other type are rejected with an exception rather than returning null.
        throw new UnsupportedOperationException("Unable to obtain android.graphics.Bitmap");
    }

    public static final ImageBitmapHolder asImageBitmap(Bitmap bitmap) {
        return new AndroidImageBitmap(bitmap);
    }

    public static final Bitmap.Config toBitmapConfig(int i) {
        if (ImageBitmapConfig.matches(i, ImageBitmapConfig.VALUES.argb8888())) {
            return Bitmap.Config.ARGB_8888;
        }
        if (ImageBitmapConfig.matches(i, ImageBitmapConfig.VALUES.alpha8())) {
            return Bitmap.Config.ALPHA_8;
        }
        if (ImageBitmapConfig.matches(i, ImageBitmapConfig.VALUES.rgb565())) {
            return Bitmap.Config.RGB_565;
        }
        // Unmatched codes end at ARGB_8888. For example, an rgbaF16 code on API 24 gives
        // ARGB_8888, and a hardware code on API 26 gives HARDWARE.
        return Build.VERSION.SDK_INT >= 26 && ImageBitmapConfig.matches(i, ImageBitmapConfig.VALUES.rgbaF16()) ? Bitmap.Config.RGBA_F16 : (Build.VERSION.SDK_INT < 26 || !ImageBitmapConfig.matches(i, ImageBitmapConfig.VALUES.hardware())) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.HARDWARE;
    }

    public static final int fromBitmapConfig(Bitmap.Config config) {
        int i;
        if (config == Bitmap.Config.ALPHA_8) {
            i = ImageBitmapConfig.VALUES.alpha8();
        } else if (config == Bitmap.Config.RGB_565) {
            i = ImageBitmapConfig.VALUES.rgb565();
        } else if (config == Bitmap.Config.ARGB_4444) {
            // ARGB_4444 has no code of its own and is reported as argb8888. Any unlisted config,
            // including ARGB_8888 itself, also falls through to argb8888 below.
            i = ImageBitmapConfig.VALUES.argb8888();
        } else {
            if (Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.RGBA_F16) {
                return ImageBitmapConfig.VALUES.rgbaF16();
            }
            return (Build.VERSION.SDK_INT < 26 || config != Bitmap.Config.HARDWARE) ? ImageBitmapConfig.VALUES.argb8888() : ImageBitmapConfig.VALUES.hardware();
        }
        return i;
    }
}
