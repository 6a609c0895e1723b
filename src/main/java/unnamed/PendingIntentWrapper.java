package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class that wraps a [PendingIntent] object, providing custom equality and hash
 * code implementation, and the ability to retrieve the wrapped PendingIntent object.
 */
public class PendingIntentWrapper extends ParcelableBase {

    public static final Parcelable.Creator<PendingIntentWrapper> CREATOR = new PendingIntentCreator();
    public final PendingIntent pendingIntent;

    /**
     * Constructor for creating a PendingIntentWrapper object.
     *
     * @param pendingIntent The PendingIntent object to be wrapped.
     */
    public PendingIntentWrapper(@NonNull PendingIntent pendingIntent) {
        // Null is rejected before it is stored, so equals, hashCode and writeToParcel can rely on
        // a non-null field.
        this.pendingIntent = (PendingIntent) Preconditions.checkNotNull(pendingIntent);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only a PendingIntentWrapper, or a subclass of it, passes this test and can compare
        // equal.
        if (!(obj instanceof PendingIntentWrapper)) {
            return false;
        } else {
            PendingIntent wrappedPendingIntent = ((PendingIntentWrapper) obj).pendingIntent;
            return ObjectsHelper.equal(pendingIntent, wrappedPendingIntent);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped intent, the same field equals compares, so equal wrappers share
        // a hash code.
        return ObjectsHelper.hash(pendingIntent);
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The value returned here must be passed to finishObjectHeader once all fields are
        // written.
        int parcelSize = ParcelWriter.beginObjectHeader(parcel);
        // The wrapped intent is written under field id 1. Reading it back has to use the same id.
        ParcelWriter.writeParcelable(parcel, 1, this.getPendingIntent(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, parcelSize);
    }
}
