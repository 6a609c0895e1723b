package unnamed

import java.io.File

// Observer that ignores batch storage and removal events.
class BatchFileObserver : BatchObserver {

    /**
     * Both callbacks return Unit without touching the file or its metadata.
     */
    override fun onBatchStored(batchFile: File, batchMetadata: BatchMetadata) = Unit

    override fun onBatchRemoved(batchFile: File, removalReason: RemovalReason) = Unit
}
