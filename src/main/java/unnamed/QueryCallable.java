/*
 * Holds a DeviceRepository and three strings so that call() can later query the repository's store
 * on whichever thread runs it.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
   public final DeviceRepository owner;
   public final String firstValue;
   public final String secondValue;
   public final String thirdValue;

   public QueryCallable(DeviceRepository owner, final String firstValue, final String secondValue, final String thirdValue) {
      this.firstValue = firstValue;
      this.secondValue = secondValue;
      this.thirdValue = thirdValue;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      // prepare() runs on the store before getQueries(), and the store is fetched again through
      // getStore for the query rather than reused.
      DeviceRepository.getStore(this.owner).prepare();
      return DeviceRepository.getStore(this.owner).getQueries().query(this.firstValue, this.secondValue, this.thirdValue);
   }
}
