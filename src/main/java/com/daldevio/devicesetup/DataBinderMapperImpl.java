package com.daldevio.devicesetup;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemDeviceWithBaysMiniBindingImpl;
import unnamed.FragmentSelectFragranceNewBindingImpl;
import unnamed.BindingBase;
import unnamed.ItemDeviceWithBaysPlusBindingImpl;
import unnamed.ItemDeviceWithBaysV3BindingImpl;
import unnamed.FragmentSelectRoomBindingImpl;
import unnamed.DialogEnterRoomNameBindingImpl;
import unnamed.ItemDeviceWithBaysV4BindingImpl;
import unnamed.FragmentSelectTimezoneBindingImpl;
import unnamed.DialogFragranceDetailBindingImpl;
import unnamed.FragmentSetFragranceBindingImpl;
import unnamed.ItemSelectRoomBindingImpl;
import unnamed.ItemSelectTimezoneBindingImpl;
import unnamed.DeviceSetupLayout;
import unnamed.FragmentDeviceSetupBindingImpl;
import unnamed.FragmentSelectFragranceBindingImpl;
import unnamed.DataBinderMapper;
import unnamed.ItemDeviceVialBindingImpl;
import unnamed.FragmentSelectFragranceDetailBindingImpl;
import unnamed.DataBindingComponent;

/**
 * Maps this module's sixteen layout ids to binding classes, with the root view's tag confirming
 * the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Numbering starts at 1 because SparseIntArray.get returns 0 for a missing key, and the lookup
     * treats 0 as unmapped. The put calls and switch cases use the same numbers as literals. A new
     * layout therefore needs a constant, a put and a case with matching values.
     */
    private static final int LAYOUT_DIALOGENTERROOMNAME = 1;
    private static final int LAYOUT_DIALOGFRAGRANCEDETAIL = 2;
    private static final int LAYOUT_FRAGMENTDEVICESETUP = 3;
    private static final int LAYOUT_FRAGMENTSELECTFRAGRANCE = 4;
    private static final int LAYOUT_FRAGMENTSELECTFRAGRANCEDETAIL = 5;
    private static final int LAYOUT_FRAGMENTSELECTFRAGRANCENEW = 6;
    private static final int LAYOUT_FRAGMENTSELECTROOM = 7;
    private static final int LAYOUT_FRAGMENTSELECTTIMEZONE = 8;
    private static final int LAYOUT_FRAGMENTSETFRAGRANCE = 9;
    private static final int LAYOUT_ITEMDEVICEVIAL = 10;
    private static final int LAYOUT_ITEMDEVICEWITHBAYSMINI = 11;
    private static final int LAYOUT_ITEMDEVICEWITHBAYSPLUS = 12;
    private static final int LAYOUT_ITEMDEVICEWITHBAYSV3 = 13;
    private static final int LAYOUT_ITEMDEVICEWITHBAYSV4 = 14;
    private static final int LAYOUT_ITEMSELECTROOM = 15;
    private static final int LAYOUT_ITEMSELECTTIMEZONE = 16;
    /**
     * Capacity 16 matches the entries put below.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(16);

    static {
        layoutIdMap.put(DeviceSetupLayout.dialog_enter_room_name, 1);
        layoutIdMap.put(DeviceSetupLayout.dialog_fragrance_detail, 2);
        layoutIdMap.put(DeviceSetupLayout.fragment_device_setup, 3);
        layoutIdMap.put(DeviceSetupLayout.fragment_select_fragrance, 4);
        layoutIdMap.put(DeviceSetupLayout.fragment_select_fragrance_detail, 5);
        layoutIdMap.put(DeviceSetupLayout.fragment_select_fragrance_new, 6);
        layoutIdMap.put(DeviceSetupLayout.fragment_select_room, 7);
        layoutIdMap.put(DeviceSetupLayout.fragment_select_timezone, 8);
        layoutIdMap.put(DeviceSetupLayout.fragment_set_fragrance, 9);
        layoutIdMap.put(DeviceSetupLayout.item_device_vial, 10);
        layoutIdMap.put(DeviceSetupLayout.item_device_with_bays_mini, 11);
        layoutIdMap.put(DeviceSetupLayout.item_device_with_bays_plus, 12);
        layoutIdMap.put(DeviceSetupLayout.item_device_with_bays_v3, 13);
        layoutIdMap.put(DeviceSetupLayout.item_device_with_bays_v4, 14);
        layoutIdMap.put(DeviceSetupLayout.item_select_room, 15);
        layoutIdMap.put(DeviceSetupLayout.item_select_timezone, 16);
    }

    @Override // unnamed.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Lists the same five dependency mappers as the devicecontrol module, in the same order.
        // Capacity 5 matches the entries added.
        ArrayList arrayList = new ArrayList(5);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.daldevio.awaymode.DataBinderMapperImpl());
        arrayList.add(new com.daldevio.base.DataBinderMapperImpl());
        arrayList.add(new com.daldevio.baseui.DataBinderMapperImpl());
        arrayList.add(new com.daldevio.survey.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // unnamed.DataBinderMapper
    public BindingBase getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Ids not in the map, including those of other modules, read as 0 and return null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        // Reached only for a mapped layout. A missing tag here throws RuntimeException instead of
        // returning null.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case matches only its default "layout/<name>_0" tag. A mapped layout inflated with
        // any other tag throws IllegalArgumentException naming the layout and the received tag.
        switch (localizedLayoutId) {
            case 1:
                if ("layout/dialog_enter_room_name_0".equals(tag)) {
                    return new DialogEnterRoomNameBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_enter_room_name is invalid. Received: " + tag);
            case 2:
                if ("layout/dialog_fragrance_detail_0".equals(tag)) {
                    return new DialogFragranceDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragrance_detail is invalid. Received: " + tag);
            case 3:
                if ("layout/fragment_device_setup_0".equals(tag)) {
                    return new FragmentDeviceSetupBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_device_setup is invalid. Received: " + tag);
            case 4:
                if ("layout/fragment_select_fragrance_0".equals(tag)) {
                    return new FragmentSelectFragranceBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_select_fragrance is invalid. Received: " + tag);
            case 5:
                if ("layout/fragment_select_fragrance_detail_0".equals(tag)) {
                    return new FragmentSelectFragranceDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_select_fragrance_detail is invalid. Received: " + tag);
            case 6:
                if ("layout/fragment_select_fragrance_new_0".equals(tag)) {
                    return new FragmentSelectFragranceNewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_select_fragrance_new is invalid. Received: " + tag);
            case 7:
                if ("layout/fragment_select_room_0".equals(tag)) {
                    return new FragmentSelectRoomBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_select_room is invalid. Received: " + tag);
            case 8:
                if ("layout/fragment_select_timezone_0".equals(tag)) {
                    return new FragmentSelectTimezoneBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_select_timezone is invalid. Received: " + tag);
            case 9:
                if ("layout/fragment_set_fragrance_0".equals(tag)) {
                    return new FragmentSetFragranceBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_set_fragrance is invalid. Received: " + tag);
            case 10:
                if ("layout/item_device_vial_0".equals(tag)) {
                    return new ItemDeviceVialBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_vial is invalid. Received: " + tag);
            // The four item_device_with_bays layouts (mini, plus, v3, v4) are separate ids, each
            // with its own tag and binding class.
            case 11:
                if ("layout/item_device_with_bays_mini_0".equals(tag)) {
                    return new ItemDeviceWithBaysMiniBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_with_bays_mini is invalid. Received: " + tag);
            case 12:
                if ("layout/item_device_with_bays_plus_0".equals(tag)) {
                    return new ItemDeviceWithBaysPlusBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_with_bays_plus is invalid. Received: " + tag);
            case 13:
                if ("layout/item_device_with_bays_v3_0".equals(tag)) {
                    return new ItemDeviceWithBaysV3BindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_with_bays_v3 is invalid. Received: " + tag);
            case 14:
                if ("layout/item_device_with_bays_v4_0".equals(tag)) {
                    return new ItemDeviceWithBaysV4BindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_with_bays_v4 is invalid. Received: " + tag);
            case 15:
                if ("layout/item_select_room_0".equals(tag)) {
                    return new ItemSelectRoomBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_select_room is invalid. Received: " + tag);
            case 16:
                if ("layout/item_select_timezone_0".equals(tag)) {
                    return new ItemSelectTimezoneBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_select_timezone is invalid. Received: " + tag);
            // Unreachable while every value 1 to 16 put above has a case.
            default:
                return null;
        }
    }

    /**
     * The multi-root form never builds a binding. It returns null for a null or empty array, an
     * unmapped id, or a tagged first view. It throws only when a mapped layout's first view has no
     * tag, and only views[0] is inspected.
     */
    @Override // unnamed.DataBinderMapper
    public BindingBase getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0 || layoutIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
