// Data-binding mapper of the homeonboarding module (layouts connect_ble, fragment_device_position, fragment_regular_setup, fragment_reset_device, get_ready, mode_button_ble_hint, select_network_ble_fragment, item_select_network_ble, item_select_network_manual, connect_automatically, enter_password, fragment_finish_onboarding, fragment_add_network_manually, fragment_ble_device_config), as the data-binding compiler generates it.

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
import unnamed.ConnectAutomaticallyBindingImpl;
import unnamed.EnterPasswordBindingImpl;
import unnamed.ConnectBleBindingImpl;
import unnamed.FragmentAddNetworkManuallyBindingImpl;
import unnamed.FragmentBleDeviceConfigBindingImpl;
import unnamed.FragmentDevicePositionBindingImpl;
import unnamed.FragmentFinishOnboardingBindingImpl;
import unnamed.FragmentRegularSetupBindingImpl;
import unnamed.GetReadyBindingImpl;
import unnamed.ItemSelectNetworkBleBindingImpl;
import unnamed.ItemSelectNetworkManualBindingImpl;
import unnamed.ModeButtonBleHintBindingImpl;
import unnamed.SelectNetworkBleFragmentBindingImpl;

/**
 * Maps this module's layouts to binding classes in two steps. A layout resource id is first turned
 * into a local number, then the root view's tag picks the binding to create.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local numbers run from 1 to 14 and none is 0, because 0 is what a failed lookup in
   * INTERNAL_LAYOUT_ID_LOOKUP returns.
   */
  private static final int LAYOUT_FRAGMENTDEVICEPOSITION = 1;

  private static final int LAYOUT_FRAGMENTREGULARSETUP = 2;

  private static final int LAYOUT_FRAGMENTRESETDEVICE = 3;

  private static final int LAYOUT_GETREADY = 4;

  private static final int LAYOUT_MODEBUTTONBLEHINT = 5;

  private static final int LAYOUT_CONNECTBLE = 6;

  private static final int LAYOUT_SELECTNETWORKBLEFRAGMENT = 7;

  private static final int LAYOUT_ITEMSELECTNETWORKBLE = 8;

  private static final int LAYOUT_ITEMSELECTNETWORKMANUAL = 9;

  private static final int LAYOUT_CONNECTAUTOMATICALLY = 10;

  private static final int LAYOUT_ENTERPASSWORD = 11;

  private static final int LAYOUT_FRAGMENTFINISHONBOARDING = 12;

  private static final int LAYOUT_FRAGMENTADDNETWORKMANUALLY = 13;

  private static final int LAYOUT_FRAGMENTBLEDEVICECONFIG = 14;

  /**
   * Sized for the 14 layouts; the static block below fills it once, when the class is initialized.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Each put pairs one R.layout id with its local number. A layout left out here is never bound
    // by getDataBinder, even if it has a case in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_position, LAYOUT_FRAGMENTDEVICEPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_regular_setup, LAYOUT_FRAGMENTREGULARSETUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_device, LAYOUT_FRAGMENTRESETDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.get_ready, LAYOUT_GETREADY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mode_button_ble_hint, LAYOUT_MODEBUTTONBLEHINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_ble, LAYOUT_CONNECTBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_network_ble_fragment, LAYOUT_SELECTNETWORKBLEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_select_network_ble, LAYOUT_ITEMSELECTNETWORKBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_select_network_manual, LAYOUT_ITEMSELECTNETWORKMANUAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_automatically, LAYOUT_CONNECTAUTOMATICALLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.enter_password, LAYOUT_ENTERPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_finish_onboarding, LAYOUT_FRAGMENTFINISHONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_network_manually, LAYOUT_FRAGMENTADDNETWORKMANUALLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_config, LAYOUT_FRAGMENTBLEDEVICECONFIG);
  }

  /**
   * Creates the binding for a layout with a single root view. For example, R.layout.get_ready
   * looks up to 4, and a root tagged "layout/get_ready_0" then yields a GetReadyBindingImpl. A
   * layout id missing from the table returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so 0 means the layout is not one of this
    // module's.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view of a known layout that has no tag cannot be matched to a binding, so this throws a
      // RuntimeException instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The tag must equal the expected string exactly. Any other tag on a known layout throws
      // IllegalArgumentException, naming the layout and the tag received.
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
            // fragment_reset_device is bound by BoundPlayerStepsBinding, the only case here whose
            // class name does not follow its layout name.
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
        case LAYOUT_CONNECTBLE: {
          if ("layout/connect_ble_0".equals(tag)) {
            return new ConnectBleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connect_ble is invalid. Received: " + tag);
        }
        case LAYOUT_SELECTNETWORKBLEFRAGMENT: {
          if ("layout/select_network_ble_fragment_0".equals(tag)) {
            return new SelectNetworkBleFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_network_ble_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMSELECTNETWORKBLE: {
          if ("layout/item_select_network_ble_0".equals(tag)) {
            return new ItemSelectNetworkBleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_select_network_ble is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMSELECTNETWORKMANUAL: {
          if ("layout/item_select_network_manual_0".equals(tag)) {
            return new ItemSelectNetworkManualBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_select_network_manual is invalid. Received: " + tag);
        }
        case LAYOUT_CONNECTAUTOMATICALLY: {
          if ("layout/connect_automatically_0".equals(tag)) {
            return new ConnectAutomaticallyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connect_automatically is invalid. Received: " + tag);
        }
        case LAYOUT_ENTERPASSWORD: {
          if ("layout/enter_password_0".equals(tag)) {
            return new EnterPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for enter_password is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTFINISHONBOARDING: {
          if ("layout/fragment_finish_onboarding_0".equals(tag)) {
            return new FragmentFinishOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_finish_onboarding is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTADDNETWORKMANUALLY: {
          if ("layout/fragment_add_network_manually_0".equals(tag)) {
            return new FragmentAddNetworkManuallyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_network_manually is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTBLEDEVICECONFIG: {
          if ("layout/fragment_ble_device_config_0".equals(tag)) {
            return new FragmentBleDeviceConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_config is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids outside this module's table; the null result tells the caller this
    // mapper has no binding for the layout.
    return null;
  }

  /**
   * Returns null for every layout id, so no layout with several root views is ever bound by this
   * mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * The inverse of the tag checks above: a root tag such as "layout/enter_password_0" gives
   * R.layout.enter_password. The tags in sKeys are the same strings getDataBinder compares
   * against.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys initializes InnerLayoutIdLookup, so the map is built on the first
    // call. The null check keeps a missing key from being unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for every id, so this mapper never turns a BR id into its name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * Names the baseui module's mapper as the only dependency; the list capacity of 1 matches that
   * single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new baseui mapper is created on each call; nothing here caches it.
    result.add(new com.daldevio.baseui.DataBinderMapperImpl());
    return result;
  }

  /**
   * A holder class: Java initializes its static map when it is first used, not when
   * DataBinderMapperImpl loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the root tags that getDataBinder checks, and values are the R.layout ids; the 14
     * entries match INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/fragment_device_position_0", R.layout.fragment_device_position);
      sKeys.put("layout/fragment_regular_setup_0", R.layout.fragment_regular_setup);
      sKeys.put("layout/fragment_reset_device_0", R.layout.fragment_reset_device);
      sKeys.put("layout/get_ready_0", R.layout.get_ready);
      sKeys.put("layout/mode_button_ble_hint_0", R.layout.mode_button_ble_hint);
      sKeys.put("layout/connect_ble_0", R.layout.connect_ble);
      sKeys.put("layout/select_network_ble_fragment_0", R.layout.select_network_ble_fragment);
      sKeys.put("layout/item_select_network_ble_0", R.layout.item_select_network_ble);
      sKeys.put("layout/item_select_network_manual_0", R.layout.item_select_network_manual);
      sKeys.put("layout/connect_automatically_0", R.layout.connect_automatically);
      sKeys.put("layout/enter_password_0", R.layout.enter_password);
      sKeys.put("layout/fragment_finish_onboarding_0", R.layout.fragment_finish_onboarding);
      sKeys.put("layout/fragment_add_network_manually_0", R.layout.fragment_add_network_manually);
      // Adding a layout takes a LAYOUT_ constant, a put in each of the two tables, and a case in
      // getDataBinder; without all four, either the binding or the tag lookup misses it.
      sKeys.put("layout/fragment_ble_device_config_0", R.layout.fragment_ble_device_config);
    }
  }
}
