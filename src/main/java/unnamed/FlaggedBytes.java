/*
 * Parcelable value pairing a boolean with a byte array, compared and hashed by array contents and
 * written to a parcel as two numbered fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FlaggedBytes extends ParcelableBase {
    public static final Parcelable.Creator<FlaggedBytes> CREATOR = new FlaggedBytesCreator();
    public final boolean flag;
    public final byte[] data;

    public FlaggedBytes(boolean m, byte[] v) {
        flag = m;
        // Stores the caller's array reference as given, so later changes to that array show
        // through here.
        data = v;
    }

    @Override
    public final boolean equals(Object o) {
        // Also false for null, since instanceof fails on null.
        if (!(o instanceof FlaggedBytes)) {
            return false;
        }

        FlaggedBytes that = (FlaggedBytes)o;
        if (flag == that.flag
              && Arrays.equals(data, that.data)) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return ObjectsHelper.hash(flag, Arrays.hashCode(data));
    }

    @Override
    public final void writeToParcel(Parcel par, int flags) {
        // Field 1 holds the flag and field 2 the bytes, both inside one object header.
        int start = ParcelWriter.beginObjectHeader(par);
        ParcelWriter.writeBoolean(par, 1, this.flag);
        ParcelWriter.writeByteArray(par, 2, data, false);
        ParcelWriter.finishObjectHeader(par, start);
    }
}
