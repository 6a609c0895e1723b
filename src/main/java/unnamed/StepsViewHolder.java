/*
 * Interface that gives access to an untyped SparseArray and an untyped List.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

public interface StepsViewHolder {
    SparseArray getViewIdMap();
    List getStepList();
}
