/*
 * Parcelable creator that rebuilds a BooleanParcelable from a SafeParcelReader-encoded parcel,
 * reading a single boolean field, and makes typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SafeParcelBooleanCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // Stays false when field 1 never appears before the end position.
        boolean value = false;
        // Field 1 holds the boolean; any other field is skipped.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            if (SafeParcelReader.v(header) != 1) {
                SafeParcelReader.L(parcel, header);
            } else {
                // If field 1 appears more than once, the later read overwrites the earlier one.
                value = SafeParcelReader.w(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new BooleanParcelable(value);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements start as null, as in any new object array.
        return new BooleanParcelable[size];
    }
}
