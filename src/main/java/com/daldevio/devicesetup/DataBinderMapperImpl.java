// Data-binding mapper of the device set-up module, as the data-binding compiler generates it. Only layout
// fragment_device_setup is a data-binding layout here; the module's other fifteen layouts (dialog_enter_room_name ...
// item_select_timezone) have no <layout> tag and their *BindingImpl classes are in no file, so they are not mapped.

package com.daldevio.devicesetup;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import unnamed.FragmentDeviceSetupBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTDEVICESETUP = 1;

  /**
   * Maps an R.layout id to the local number LAYOUT_FRAGMENTDEVICESETUP (1). An unmapped id reads
   * back as 0, which both getDataBinder methods treat as a layout this mapper does not handle.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_setup, LAYOUT_FRAGMENTDEVICESETUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_FRAGMENTDEVICESETUP: {
          // Only the tag "layout/fragment_device_setup_0" builds a binding, and any other non-null
          // tag on this layout throws. The switch has no other case, so nothing else reaches the
          // final return with a binding.
          if ("layout/fragment_device_setup_0".equals(tag)) {
            return new FragmentDeviceSetupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_setup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Unlike the single-view method, this one checks for a null or empty array before the layout
    // lookup. A mapped layout whose first view has a tag still returns null, so this method never
    // builds a binding.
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
    if (tag == null) {
      return 0;
    }
    // Only the one tag is known, so null and every other string return 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0–6 have names, with 6 being "vm", one more entry than the base UI module's table. Any
    // other id gives null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  // The awaymode module's mapper is in no file (it has no data-binding layouts), so it is not listed.
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The order is library adapters, base, baseui, survey, and a new list is built on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.daldevio.base.DataBinderMapperImpl());
    result.add(new com.daldevio.baseui.DataBinderMapperImpl());
    result.add(new com.daldevio.survey.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "callback");
      sKeys.put(2, "error");
      sKeys.put(3, "valid");
      sKeys.put(4, "value");
      sKeys.put(5, "viewModel");
      sKeys.put(6, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // This key must stay identical to the string compared in getDataBinder, or getLayoutId and
      // getDataBinder disagree about this layout.
      sKeys.put("layout/fragment_device_setup_0", R.layout.fragment_device_setup);
    }
  }
}
