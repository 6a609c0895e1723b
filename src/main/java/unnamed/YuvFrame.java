/*
 * Holds a YUV frame's bytes with its plane sizes, crop transform, rotation and mirror flag.
 * toBitmap rotates the bytes, works out the output size, computes a crop inside it and decodes
 * through a BufferPool.
 */
package unnamed;

public final class YuvFrame {
   public final byte[] data;
   public final FrameSize yPlane;
   public final FrameSize uPlane;
   public final FrameSize vPlane;
   public final FrameRect transform;
   public final int rotation;
   public final boolean mirror;

   public YuvFrame(byte[] data, FrameSize yPlane, FrameSize uPlane, FrameSize vPlane, FrameRect transform, int rotation, boolean mirror) {
      this.data = data;
      this.yPlane = yPlane;
      this.uPlane = uPlane;
      this.vPlane = vPlane;
      this.transform = transform;
      this.rotation = rotation;
      this.mirror = mirror;
   }

   public FrameResult toBitmap(BufferPool pool) {
      // Only the Y plane's size gives the frame dimensions; the U and V sizes are used only for
      // the crop.
      int width = this.yPlane.width();
      int height = this.yPlane.height();
      int rotation = this.rotation;
      // Rotation happens first so that the crop is computed against the rotated dimensions, e.g.
      // 640x480 at 90 degrees gives a 480x640 output.
      byte[] rotated = FrameUtils.rotate(this.data, width, height, rotation);
      int outWidth = width;
      int outHeight = height;
      // A quarter turn swaps the output dimensions
      if (rotation == 90 || rotation == 270) {
         outWidth = height;
         outHeight = width;
      }

      FrameRect crop = FrameUtils.computeCrop(outWidth, outHeight, this.transform, this.uPlane, this.vPlane);
      int cropWidth = crop.width();
      int cropHeight = crop.height();
      // An empty crop, with zero or negative width or height, yields null instead of a decoded
      // result.
      if (cropWidth >= 1 && cropHeight >= 1) {
         return FrameUtils.decode(pool, new FrameData(rotated, outWidth, outHeight, crop.left(), crop.top(), cropWidth, cropHeight, this.mirror));
      } else {
         return null;
      }
   }
}
