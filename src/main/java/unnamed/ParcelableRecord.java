/*
 * Value type with final fields for a source, an optional tag and a priority, compared by all three
 * and written to a Parcel as three numbered fields. Builder collects the fields, and toBuilder
 * copies an existing record into a fresh Builder so selected fields can change before a new record
 * is built.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord extends ParcelableBase {
    /**
     * The ParcelableRecordCreator instance that the Parcelable contract uses to rebuild records
     * from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new ParcelableRecordCreator();
    public final ItemSource source;
    public final String tag;
    public final int priority;

    public ParcelableRecord(ItemSource itemSource, String str, int i) {
        this.source = (ItemSource) dsc.l(itemSource);
        this.tag = str;
        this.priority = i;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder toBuilder(ParcelableRecord record) {
        dsc.l(record);
        Builder newBuilder = newBuilder();
        newBuilder.setSource(record.getSource());
        newBuilder.setPriority(record.priority);
        String str = record.tag;
        // A null tag is skipped rather than set; the builder's tag then stays at its default null,
        // so the copy matches either way.
        if (str != null) {
            newBuilder.setTag(str);
        }
        return newBuilder;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ParcelableRecord)) {
            return false;
        }
        ParcelableRecord other = (ParcelableRecord) obj;
        // All three fields must match, with source and tag compared through ObjectsHelper.equal.
        if (ObjectsHelper.equal(this.source, other.source) && ObjectsHelper.equal(this.tag, other.tag) && this.priority == other.priority) {
            return true;
        }
        return false;
    }

    /**
     * priority is left out of the hash; equal records still share source and tag, so they get
     * equal hashes, while records that differ only in priority collide.
     */
    public int hashCode() {
        return ObjectsHelper.hashOf(this.source, this.tag);
    }

    public ItemSource getSource() {
        return this.source;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The int from beginObjectHeader goes back to finishObjectHeader after ids 1, 2 and 3
        // (source, tag, priority) are written.
        int a = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeParcelable(parcel, 1, getSource(), i, false);
        ParcelWriter.writeString(parcel, 2, this.tag, false);
        ParcelWriter.writeInt(parcel, 3, this.priority);
        ParcelWriter.finishObjectHeader(parcel, a);
    }

    /**
     * Unset fields keep Java defaults (null source and tag, priority 0), and build passes them
     * straight to the constructor.
     */
    public static final class Builder {
        public ItemSource source;
        public String tag;
        public int priority;

        public ParcelableRecord build() {
            return new ParcelableRecord(this.source, this.tag, priority);
        }

        public Builder setSource(ItemSource itemSource) {
            this.source = itemSource;
            return this;
        }

        public final Builder setTag(String str) {
            this.tag = str;
            return this;
        }

        public final Builder setPriority(int i) {
            this.priority = i;
            return this;
        }
    }
}
