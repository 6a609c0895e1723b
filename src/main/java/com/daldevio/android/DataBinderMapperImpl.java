// Data-binding mapper of the app module (layouts permissions and app_rating_dialog), as the data-binding compiler generates it.

package com.daldevio.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import unnamed.AppRatingDialogBindingImpl;
import unnamed.PermissionsBindingImpl;

/**
 * Maps the app module's two layouts to their generated binding classes, and answers tag and
 * binding-id lookups for them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_APPRATINGDIALOG = 1;

  private static final int LAYOUT_PERMISSIONS = 2;

  /**
   * The local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 here
   * means the layout is not one of this module's.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_rating_dialog, LAYOUT_APPRATINGDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.permissions, LAYOUT_PERMISSIONS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout of another module gives 0 and falls through to null, which leaves the layout to the
    // other mappers.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Both layouts of this module need the root view's tag, so a view without one fails here
      // with a RuntimeException rather than returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_APPRATINGDIALOG: {
          // A tag other than the expected one throws IllegalArgumentException instead of returning
          // null, so a known layout with the wrong tag is an error.
          if ("layout/app_rating_dialog_0".equals(tag)) {
            return new AppRatingDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_rating_dialog is invalid. Received: " + tag);
        }
        case LAYOUT_PERMISSIONS: {
          if ("layout/permissions_0".equals(tag)) {
            return new PermissionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for permissions is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For this module's layouts the array form only requires the first view to carry a tag, then
    // returns null in every case.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same answer as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example "layout/permissions_0" gives R.layout.permissions, and any other string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 7 give the names of the BR constants, for example 7 gives "viewModel"; any other id
    // gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These are the mappers of the modules this one depends on; the capacity of 2 matches the two
    // entries.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.daldevio.baseui.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "callback");
      sKeys.put(2, "error");
      sKeys.put(3, "handler");
      sKeys.put(4, "listener");
      sKeys.put(5, "valid");
      sKeys.put(6, "value");
      sKeys.put(7, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the inverse of the tag strings that getDataBinder checks, one entry per layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/app_rating_dialog_0", R.layout.app_rating_dialog);
      sKeys.put("layout/permissions_0", R.layout.permissions);
    }
  }
}
