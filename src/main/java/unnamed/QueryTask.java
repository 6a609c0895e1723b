/*
 * Runs one query on a DeviceRepository as a Callable: each call first runs prepare on the
 * repository's component, then queries its store with the three strings and returns the result.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class QueryTask implements Callable {
    public final String firstArg;

    public final String secondArg;

    public final String thirdArg;

    public final DeviceRepository owner;

    public QueryTask(DeviceRepository deviceRepository, String firsArg, String secondArg, String thirdArg) {
        this.firstArg = firsArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.owner = deviceRepository;
    }

    @Override
    public final Object call() {
        // prepare runs before the query on every call, and component is looked up separately for
        // each step.
        DeviceRepository.component(this.owner).prepare();
        return DeviceRepository.component(this.owner).store().query(this.firstArg, this.secondArg, this.thirdArg);
    }
}
