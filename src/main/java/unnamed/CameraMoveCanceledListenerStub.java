/*
 * Receives camera-move-cancel transactions for the interface descriptor passed to the superclass
 * and forwards them to onCameraMoveCanceled.
 */
package unnamed;

import android.os.Parcel;

public abstract class CameraMoveCanceledListenerStub extends com.google.android.gms.internal.maps.zzb implements CameraMoveCanceledCallback {
   public CameraMoveCanceledListenerStub() {
      super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
   }

   @Override
   public final boolean zza(int code, Parcel data, Parcel reply, int flags) {
      // Transaction code 1 delivers the cancel callback.
      switch(code) {
         case 1:
            this.onCameraMoveCanceled();
            reply.writeNoException();
            return true;
         // Any other code returns false without touching either parcel.
         default:
            return false;
      }
   }
}
