/*
 * Value object holding two ids, a tag, a value, an enabled flag and a priority, and able to write
 * itself to a Parcel. Builder collects the fields and build passes them to the constructor, which
 * runs Checks.checkNotNull on primaryId. toBuilder copies an existing entry back into a Builder.
 * equals and hashCode leave out tag, so entries that differ only in tag compare equal and hash
 * alike.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableEntry extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new ParcelableEntryCreator();
    public final boolean enabled;
    public final int priority;
    public final String primaryId;
    public final String secondaryId;
    public final String tag;
    public final String value;

    /**
     * Fields start as null, false and 0. setPrimaryId is the only setter that checks its argument.
     */
    public static final class Builder {
        public String primaryId;
        public String secondaryId;
        public String tag;
        public String value;
        public boolean enabled;
        public int priority;

        public ParcelableEntry build() {
            ParcelableEntry entry = new ParcelableEntry(primaryId, secondaryId, tag, value, enabled, priority);
            return entry;
        }

        public Builder setSecondaryId(String secondaryId) {
            this.secondaryId = secondaryId;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setEnabled(boolean flag) {
            enabled = flag;
            return this;
        }

        public Builder setPrimaryId(String id) {
            Checks.checkNotNull(id);
            primaryId = id;
            return this;
        }

        public final Builder setTag(String newTag) {
            tag = newTag;
            return this;
        }

        public final Builder setPriority(int newPriority) {
            priority = newPriority;
            return this;
        }
    }

    public ParcelableEntry(String primaryId, String secondaryId, String tag, String value, boolean enabled, int priority) {
        Checks.checkNotNull(primaryId);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.tag = tag;
        this.value = value;
        this.enabled = enabled;
        this.priority = priority;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tag is copied only when non-null. Since a Builder's tag already starts as null, the result
     * matches copying it unconditionally.
     */
    public static Builder toBuilder(ParcelableEntry parcelableEntry) {
        Checks.checkNotNull(parcelableEntry);
        Builder builder = builder();
        builder.setPrimaryId(parcelableEntry.getPrimaryId());
        builder.setValue(parcelableEntry.getValue());
        builder.setSecondaryId(parcelableEntry.getSecondaryId());
        builder.setEnabled(parcelableEntry.enabled);
        builder.setPriority(parcelableEntry.priority);
        String entryTag = parcelableEntry.tag;
        if(entryTag != null)
            builder.setTag(entryTag);
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ParcelableEntry))
            return false;
        ParcelableEntry other = (ParcelableEntry)obj;
        // tag is not compared. enabled is boxed and compared through ObjectHelper.equal, while
        // priority is compared as a plain int.
        if(!ObjectHelper.equal(primaryId, other.primaryId) || !ObjectHelper.equal(value, other.value) || !ObjectHelper.equal(secondaryId, other.secondaryId) || !ObjectHelper.equal(enabled, other.enabled) || priority != other.priority)
            return false;
        else
            return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, in a fixed order. Adding tag to one of the
        // two methods but not the other would break the equals and hashCode contract.
        return ObjectHelper.hash(new Object[] {
            primaryId, secondaryId, value, enabled, Integer.valueOf(priority)
        });
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The incoming flags argument is overwritten with the value returned by beginObject, and
        // that value is handed to finishObject. Each field is then written under a fixed id from 1
        // to 6, with tag read from the field directly.
        i = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 1, getPrimaryId(), false);
        ParcelWriter.writeString(parcel, 2, getSecondaryId(), false);
        ParcelWriter.writeString(parcel, 3, tag, false);
        ParcelWriter.writeString(parcel, 4, getValue(), false);
        ParcelWriter.writeBoolean(parcel, 5, isEnabled());
        ParcelWriter.writeInt(parcel, 6, priority);
        ParcelWriter.finishObject(parcel, i);
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
