// Data-binding mapper of the homeonboarding module (layouts fragment_device_position, fragment_regular_setup, fragment_reset_device, get_ready, mode_button_ble_hint), as the data-binding compiler generates it.

package com.daldevio.homeonboarding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import unnamed.BoundPlayerStepsBinding;
import unnamed.FragmentDevicePositionBindingImpl;
import unnamed.FragmentRegularSetupBindingImpl;
import unnamed.GetReadyBindingImpl;
import unnamed.ModeButtonBleHintBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTDEVICEPOSITION = 1;

  private static final int LAYOUT_FRAGMENTREGULARSETUP = 2;

  private static final int LAYOUT_FRAGMENTRESETDEVICE = 3;

  private static final int LAYOUT_GETREADY = 4;

  private static final int LAYOUT_MODEBUTTONBLEHINT = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_position, LAYOUT_FRAGMENTDEVICEPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_regular_setup, LAYOUT_FRAGMENTREGULARSETUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_device, LAYOUT_FRAGMENTRESETDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.get_ready, LAYOUT_GETREADY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mode_button_ble_hint, LAYOUT_MODEBUTTONBLEHINT);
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
        case LAYOUT_FRAGMENTDEVICEPOSITION: {
          if ("layout/fragment_device_position_0".equals(tag)) {
            return new FragmentDevicePositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_position is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTREGULARSETUP: {
          if ("layout/fragment_regular_setup_0".equals(tag)) {
            return new FragmentRegularSetupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_regular_setup is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTRESETDEVICE: {
          if ("layout/fragment_reset_device_0".equals(tag)) {
            return new BoundPlayerStepsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reset_device is invalid. Received: " + tag);
        }
        case LAYOUT_GETREADY: {
          if ("layout/get_ready_0".equals(tag)) {
            return new GetReadyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for get_ready is invalid. Received: " + tag);
        }
        case LAYOUT_MODEBUTTONBLEHINT: {
          if ("layout/mode_button_ble_hint_0".equals(tag)) {
            return new ModeButtonBleHintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mode_button_ble_hint is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.daldevio.baseui.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/fragment_device_position_0", R.layout.fragment_device_position);
      sKeys.put("layout/fragment_regular_setup_0", R.layout.fragment_regular_setup);
      sKeys.put("layout/fragment_reset_device_0", R.layout.fragment_reset_device);
      sKeys.put("layout/get_ready_0", R.layout.get_ready);
      sKeys.put("layout/mode_button_ble_hint_0", R.layout.mode_button_ble_hint);
    }
  }
}
