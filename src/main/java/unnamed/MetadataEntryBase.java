/*
 * Abstract media3 metadata entry that keeps a display name and returns it from toString. It
 * forwards C, p2 and t1 to MetadataEntryHelper with itself as the argument, and describeContents
 * always reports 0.
 */
package unnamed;

public abstract class MetadataEntryBase implements androidx.media3.common.m.b {
    public final String displayName;

    public MetadataEntryBase(String displayName2) {
        this.displayName = displayName2;
    }

    @Override
    public androidx.media3.common.i C() {
        return MetadataEntryHelper.mediaMetadataOf(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] p2() {
        return MetadataEntryHelper.bytesOf(this);
    }

    @Override
    public void t1(androidx.media3.common.l.b bVar) {
        MetadataEntryHelper.populate(this, bVar);
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
