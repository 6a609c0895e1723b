/*
 * Wraps one jw6 extractor so that its tracks write to outputs supplied by an m82.b provider.
 * createExtractor picks the extractor from the format's k field. c binds or rebinds the provider
 * and seeks the extractor, a runs one read step, and b lazily creates one TrackOutputProxy per
 * track id. Each proxy remembers its last format so that a later rebind can replay it. Once p has
 * built sampleFormats, b no longer passes its check for adding tracks.
 */
package unnamed;

import android.util.SparseArray;

import androidx.media3.common.Format;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource$HttpDataSourceException;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

public final class ChunkExtractorWrapper implements lw6, m82 {
    /**
     * Adapts createExtractor to the m82.a interface, forwarding all six arguments unchanged.
     */
    public static final m82.a FACTORY = new m82.a() {
        @Override
        public final m82 a(int trackType, Format format, boolean isFragmented, List closedCaptionFormats, z6h timestampAdjustedOutput, foc playerId) {
            return ChunkExtractorWrapper.createExtractor(trackType, format, isFragmented, closedCaptionFormats, timestampAdjustedOutput, playerId);
        }
    };
    /**
     * A single instance shared by every wrapper and passed as the position argument to
     * extractor.c; nothing in this class reads it afterwards.
     */
    public static final irc positionHolder = new irc();
    public final Format primaryFormat;
    public final int primaryTrackType;

    /**
     * Null until p runs; before adding a track, b passes sampleFormats == null to w30.g.
     */
    public Format[] sampleFormats;

    public v1f seekMap;

    public m82.b trackOutputProvider;
    public boolean initialized;

    public final SparseArray<TrackOutputProxy> trackOutputs;
    public final jw6 extractor;
    /**
     * Holds the endTimeUs of the last c call, not its startTimeUs, and becomes the sample cutoff
     * for proxies that b creates later.
     */
    public long startTimeUs;

    public ChunkExtractorWrapper(jw6 extractor, int primaryTrackType, Format primaryFormat) {
        this.extractor = extractor;
        this.primaryTrackType = primaryTrackType;
        this.primaryFormat = primaryFormat;
        this.trackOutputs = new SparseArray<>();
    }

    public static m82 createExtractor(
            int trackType,
            Format format,
            boolean isFragmented,
            List closedCaptionFormats,
            z6h timestampAdjustedOutput,
            foc playerId) {
        String containerMimeType = format.k;
        // Returns null, so no wrapper is built, when m0b.p accepts the container type.
        if (m0b.p(containerMimeType)) {
            return null;
        }
        jw6 extractor;
        if (m0b.o(containerMimeType)) {
            extractor = new koa(1);
        } else {
            // Flag value 4 is passed only for fragmented input, otherwise 0.
            int flags = isFragmented ? 4 : 0;
            extractor =
                    new yk7(
                            flags,
                            null,
                            null,
                            closedCaptionFormats,
                            timestampAdjustedOutput);
        }
        return new ChunkExtractorWrapper(extractor, trackType, format);
    }

    @Override
    public boolean a(kw6 input) throws IOException {
        // a returns true only when this result is 0; results other than 0 and 1 give false.
        int result = extractor.c(input, positionHolder);
        w30.g(result != 1);
        return result == 0;
    }

    @Override
    public z6h b(int id, int type) {
        TrackOutputProxy trackOutputProxy = trackOutputs.get(id);
        // The first request for an id creates and binds a proxy, and later requests return that
        // same proxy, so each id maps to one proxy.
        if (trackOutputProxy == null) {
            w30.g(sampleFormats == null);
            trackOutputProxy =
                    new TrackOutputProxy(
                            id, type, type == primaryTrackType ? primaryFormat : null);
            trackOutputProxy.bindOutput(trackOutputProvider, startTimeUs);
            trackOutputs.put(id, trackOutputProxy);
        }
        return trackOutputProxy;
    }

    @Override
    public void c(m82.b trackOutputProvider, long startTimeUs, long endTimeUs) {
        this.trackOutputProvider = trackOutputProvider;
        this.startTimeUs = endTimeUs;

        // The first call registers this wrapper as the extractor's output and seeks only when a
        // start time is set. Later calls always seek, using 0 for an unset start (Long.MIN_VALUE +
        // 1), and rebind every existing proxy to the new provider and cutoff.
        if (!initialized) {
            extractor.i(this);
            if (startTimeUs != -9223372036854775807L) {
                extractor.a(0, startTimeUs);
            }
            initialized = true;
        } else {
            extractor.a(
                    0, startTimeUs == -9223372036854775807L ? 0 : startTimeUs);
            for (int i = 0; i < trackOutputs.size(); i++) {
                trackOutputs.valueAt(i).bindOutput(trackOutputProvider, endTimeUs);
            }
        }
    }

    @Override
    public o82 d() {
        // Returns null when no seek map has arrived or when it is not an o82.
        return seekMap instanceof o82 ? (o82) seekMap : null;
    }

    @Override
    public Format[] e() {
        return sampleFormats;
    }

    @Override
    public void m(v1f seekMap) {
        this.seekMap = seekMap;
    }

    @Override
    public void p() {
        // Follows the order of trackOutputs, which SparseArray keeps sorted by id; each proxy's
        // outputFormat is passed through w30.i.
        Format[] sampleFormats = new Format[trackOutputs.size()];
        for (int i = 0; i < trackOutputs.size(); i++) {
            sampleFormats[i] = w30.i(trackOutputs.valueAt(i).outputFormat);
        }
        this.sampleFormats = sampleFormats;
    }

    @Override
    public void release() {
        extractor.release();
    }

    public static final class TrackOutputProxy implements z6h {

        public final int id;
        /**
         * Null unless the track's type matched primaryTrackType; when set, d merges it into every
         * incoming format.
         */
        public final Format overrideFormat;
        public final int primaryTrackType;
        /**
         * Sink used when no provider is bound, or once samples reach the cutoff.
         */
        public final qd6 fakeTrackOutput;

        public Format outputFormat;

        public z6h trackOutput;
        /**
         * Cutoff time in microseconds; the value Long.MIN_VALUE + 1 turns the cutoff off.
         */
        public long sampleOffsetUs;

        public TrackOutputProxy(
                int id, int primaryTrackType, Format overrideFormat) {
            this.id = id;
            this.primaryTrackType = primaryTrackType;
            this.overrideFormat = overrideFormat;
            fakeTrackOutput = new qd6();
        }

        public void bindOutput(
                m82.b trackOutputProvider, long sampleOffsetUs) {
            // With no provider, data goes to fakeTrackOutput and the previous sampleOffsetUs is
            // kept.
            if (trackOutputProvider == null) {
                this.trackOutput = fakeTrackOutput;
                return;
            }
            this.sampleOffsetUs = sampleOffsetUs;
            z6h trackOutput = trackOutputProvider.b(id, primaryTrackType);
            this.trackOutput = trackOutput;
            // Replays the known format, so an output obtained on rebind gets it before any sample.
            if (outputFormat != null) {
                trackOutput.d(outputFormat);
            }
        }

        @Override
        public void a(pcc data, int length) {
            y6h.b(this, data, length);
        }

        @Override
        public void b(long timeUs, int flags, int size, int offset, z6h.a cryptoData) {
            // Example: with sampleOffsetUs = 5000000, a sample at 4999999 goes to the bound
            // output, while a sample at 5000000 and every later one go to fakeTrackOutput until
            // bindOutput runs again.
            if (sampleOffsetUs != -9223372036854775807L && timeUs >= sampleOffsetUs) {
                trackOutput = fakeTrackOutput;
            }
            yrh.j(trackOutput).b(timeUs, flags, size, offset, cryptoData);
        }

        @Override
        public void c(pcc data, int length, int allowDataSpillover) {
            // allowDataSpillover is dropped, and the data goes to the bound output's two-argument
            // a.
            yrh.j(trackOutput).a(data, length);
        }

        @Override
        public void d(Format format) {
            // Stored so that bindOutput can replay it to a newly bound output.
            outputFormat = overrideFormat != null ? format.l(overrideFormat) : format;
            yrh.j(trackOutput).d(outputFormat);
        }

        @Override
        public int e(j54 dataReader, int length, boolean allowDataSpillover)
                throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException,
                FileDataSource.FileDataSourceException, HttpDataSource$HttpDataSourceException,
                RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException,
                EOFException, InterruptedIOException {
            return y6h.a(this, dataReader, length, allowDataSpillover);
        }

        @Override
        public int f(j54 dataReader, int length, boolean allowEndOfInput, int sampleDataPart)
                throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException,
                FileDataSource.FileDataSourceException, HttpDataSource$HttpDataSourceException,
                RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException,
                EOFException, InterruptedIOException {
            // sampleDataPart is not forwarded.
            return yrh.j(trackOutput).e(dataReader, length, allowEndOfInput);
        }
    }
}
