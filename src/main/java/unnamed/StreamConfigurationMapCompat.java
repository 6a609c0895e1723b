/*
 * Wraps a camera stream configuration map with per-format caches of input and output sizes passed
 * through a SizeFilter. On a cache miss each lookup queries the provider, filters non-empty
 * results and stores them, and every result is returned as a clone so callers cannot alter cached
 * arrays.
 */
package unnamed;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamConfigurationMapCompat{
    private static final String TAG = "StreamConfigurationMapCompat";
    public final HalProvider PROVIDER;
    public final SizeFilter sizeFilter;
    /**
     * Keyed by image format; plain HashMaps with no locking.
     */
    public final Map<Integer, Size[]> outputSizesCache;
    public final Map<Integer, Size[]> supportedSizesCache;
    public final Map<Integer, List<Size>> highResolutionSizesCache;

    public static StreamConfigurationMapCompat create(StreamConfigurationMap baseMap, SizeFilter sizeFilter){
        return new StreamConfigurationMapCompat(baseMap, sizeFilter);
    }

    public StreamConfigurationMapCompat(StreamConfigurationMap baseMap, SizeFilter sizeFilter){
        this.outputSizesCache = new HashMap<>();
        this.supportedSizesCache = new HashMap<>();
        this.highResolutionSizesCache = new HashMap<>();
        this.PROVIDER = new DefaultHalProvider(baseMap);
        this.sizeFilter = sizeFilter;
    }

    public Size[] getSupportedSizes(int imageFormat) {
        // containsKey rather than a null check, since a null provider result is cached too and
        // must count as a hit.
        if(this.supportedSizesCache.containsKey(imageFormat)){
            return this.supportedSizesCache.get(imageFormat) != null ? (Size[])this.supportedSizesCache.get(imageFormat).clone() : null;
        }else{
            Size[] originalInputSizes = this.PROVIDER.getInputSizesFromHal(imageFormat);
            // Null or empty input arrays skip the filter and are cached as they are.
            if(originalInputSizes != null && originalInputSizes.length > 0){
                originalInputSizes = this.sizeFilter.filter(originalInputSizes, imageFormat);
            }

            this.supportedSizesCache.put(imageFormat, originalInputSizes);
            return originalInputSizes != null ? (Size[])originalInputSizes.clone() : null;
        }
    }

    public Size[] getOutputSizes(int imageFormat) {
        if (outputSizesCache.containsKey(imageFormat)) {
            return outputSizesCache.get(imageFormat) == null ? null :
                    outputSizesCache.get(imageFormat).clone();
        }

        Size[] originalOutputSizes = this.PROVIDER.getOutputSizesFromHal(imageFormat);
        // Null or empty output results are returned uncached and unfiltered, so the next call asks
        // the provider again.
        if (originalOutputSizes == null || originalOutputSizes.length == 0) {
            Logger.w(TAG, "Retrieved output sizes array is null or empty for format " + imageFormat);
            return originalOutputSizes;
        }

        Size[] outputSizes = this.sizeFilter.filter(originalOutputSizes, imageFormat);
        outputSizesCache.put(imageFormat, outputSizes);
        // Cloning keeps the cached array private: a caller changing the returned array leaves
        // later results intact.
        return (Size[]) outputSizes.clone();
    }

    public StreamConfigurationMap getStreamConfigurationMap() {
        return this.PROVIDER.getMap();
    }

    public interface HalProvider {
        Size[] getInputSizesFromHal(int imageFormat);

        Size[] getOutputSizesFromHal(int imageFormat);

        StreamConfigurationMap getMap();
    }
}
