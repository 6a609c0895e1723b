/*
 * Maps ten layouts of this module to their binding classes, and maps root-view tags and BR ids
 * back to layout ids and names. getDataBinder turns an R.layout id into a local number 1–10
 * through layoutIdMap, checks the root view's tag, then builds the matching *BindingImpl.
 * getLayoutId and convertBrIdToString each read their own nested lookup table. collectDependencies
 * returns two more mappers, the library's base-adapters mapper and the base module's mapper.
 */
package com.daldevio.baseui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DialogOkayBindingImpl;
import unnamed.DialogConfirmationBindingImpl;
import androidx.databinding.ViewDataBinding;
import unnamed.ToolbarBindingImpl;
import unnamed.FragmentBaseParentBindingImpl;
import unnamed.FragmentBaseWebViewBindingImpl;
import unnamed.FragmentSimpleWebBindingImpl;
import unnamed.ToolbarLightBindingImpl;
import unnamed.ActivityBaseBindingImpl;
import com.daldevio.base.R;
import unnamed.DialogLeaveOnboardingBindingImpl;
import unnamed.FragmentVideoBindingImpl;
import unnamed.FragmentVideoBindingLandImpl;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These local numbers match the literals 1–10 used in the static block and in the switch in
     * getDataBinder, so renumbering one of the three places means renumbering the other two.
     */
    private static final int LAYOUT_ACTIVITYBASE = 1;
    private static final int LAYOUT_DIALOGCONFIRMATION = 2;
    private static final int LAYOUT_DIALOGLEAVEONBOARDING = 3;
    private static final int LAYOUT_DIALOGOKAY = 4;
    private static final int LAYOUT_FRAGMENTBASEPARENT = 5;
    private static final int LAYOUT_FRAGMENTBASEWEBVIEW = 6;
    private static final int LAYOUT_FRAGMENTSIMPLEWEB = 7;
    private static final int LAYOUT_FRAGMENTVIDEO = 8;
    private static final int LAYOUT_TOOLBAR = 9;
    private static final int LAYOUT_TOOLBARLIGHT = 10;
    /**
     * The key is the R.layout id and the value is the local number. SparseIntArray.get returns 0
     * for a missing key, so 0 is never a local number and callers test for <= 0.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(10);

    static {
        layoutIdMap.put(R.layout.activity_base, 1);
        layoutIdMap.put(R.layout.dialog_confirmation, 2);
        layoutIdMap.put(R.layout.dialog_leave_onboarding, 3);
        layoutIdMap.put(R.layout.dialog_okay, 4);
        layoutIdMap.put(R.layout.fragment_base_parent, 5);
        layoutIdMap.put(R.layout.fragment_base_web_view, 6);
        layoutIdMap.put(R.layout.fragment_simple_web, 7);
        layoutIdMap.put(R.layout.fragment_video, 8);
        layoutIdMap.put(R.layout.toolbar, 9);
        layoutIdMap.put(R.layout.toolbar_light, 10);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // A fresh list is built on each call, in a fixed order: the library base-adapters mapper
        // first, then the base module's mapper.
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.daldevio.base.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A layout id that is not one of the ten reads back as 0, so the method returns null
        // instead of building a binding.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // For one of the ten layouts, a root view without a tag is an error and throws, rather
        // than counting as a miss.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case 1:
                // Tags have the form folder/name_index, for example "layout/activity_base_0". A
                // known layout whose root carries any other tag throws, so a view is never bound
                // with a class built for a different tag.
                if ("layout/activity_base_0".equals(tag)) {
                    return new ActivityBaseBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_base is invalid. Received: " + tag);
            case 2:
                if ("layout/dialog_confirmation_0".equals(tag)) {
                    return new DialogConfirmationBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_confirmation is invalid. Received: " + tag);
            case 3:
                if ("layout/dialog_leave_onboarding_0".equals(tag)) {
                    return new DialogLeaveOnboardingBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_leave_onboarding is invalid. Received: " + tag);
            case 4:
                if ("layout/dialog_okay_0".equals(tag)) {
                    return new DialogOkayBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_okay is invalid. Received: " + tag);
            case 5:
                if ("layout/fragment_base_parent_0".equals(tag)) {
                    return new FragmentBaseParentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_base_parent is invalid. Received: " + tag);
            case 6:
                if ("layout/fragment_base_web_view_0".equals(tag)) {
                    return new FragmentBaseWebViewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_base_web_view is invalid. Received: " + tag);
            case 7:
                if ("layout/fragment_simple_web_0".equals(tag)) {
                    return new FragmentSimpleWebBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_simple_web is invalid. Received: " + tag);
            case 8:
                // fragment_video has two variants that share one layout id, so only the tag picks
                // the class. "layout-land/fragment_video_0" builds FragmentVideoBindingLandImpl
                // and "layout/fragment_video_0" builds FragmentVideoBindingImpl. The two strings
                // cannot both match, so the order of the tests does not change the result.
                if ("layout-land/fragment_video_0".equals(tag)) {
                    return new FragmentVideoBindingLandImpl(bindingComponent, view);
                }
                if ("layout/fragment_video_0".equals(tag)) {
                    return new FragmentVideoBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_video is invalid. Received: " + tag);
            case 9:
                if ("layout/toolbar_0".equals(tag)) {
                    return new ToolbarBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
            case 10:
                if ("layout/toolbar_light_0".equals(tag)) {
                    return new ToolbarLightBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar_light is invalid. Received: " + tag);
            // Every number 1–10 that the static block stores has a case, so only a value put into
            // the public map later could reach this branch.
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // This method never returns a binding. It returns null when the array is null or empty,
        // when the layout is not one of the ten, or when the first view has a tag. It throws only
        // when a known layout's first view has no tag. For example, fragment_video with an
        // untagged first view throws, and with any tag it gives null.
        if (views == null || views.length == 0 || layoutIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same value as an unknown tag.
        if (tag == null) {
            return 0;
        }
        // Both fragment_video tags map to R.layout.fragment_video, so two tags give the same
        // layout id and this lookup cannot be reversed to a single tag.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id it lacks, so ids outside 0–5 give null. For
        // example, 5 gives "viewModel" and 6 gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Each table sits in its own nested class, so its static block runs only on first use by
     * convertBrIdToString or getLayoutId.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(6);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "callback");
            sKeys.put(2, "error");
            sKeys.put(3, "valid");
            sKeys.put(4, "value");
            sKeys.put(5, "viewModel");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

        static {
            // These keys must be the same strings that getDataBinder compares. A tag added in one
            // place but not the other makes getLayoutId and getDataBinder disagree about that
            // layout.
            sKeys.put("layout/activity_base_0", R.layout.activity_base);
            sKeys.put("layout/dialog_confirmation_0", R.layout.dialog_confirmation);
            sKeys.put("layout/dialog_leave_onboarding_0", R.layout.dialog_leave_onboarding);
            sKeys.put("layout/dialog_okay_0", R.layout.dialog_okay);
            sKeys.put("layout/fragment_base_parent_0", R.layout.fragment_base_parent);
            sKeys.put("layout/fragment_base_web_view_0", R.layout.fragment_base_web_view);
            sKeys.put("layout/fragment_simple_web_0", R.layout.fragment_simple_web);
            sKeys.put("layout-land/fragment_video_0", R.layout.fragment_video);
            sKeys.put("layout/fragment_video_0", R.layout.fragment_video);
            sKeys.put("layout/toolbar_0", R.layout.toolbar);
            sKeys.put("layout/toolbar_light_0", R.layout.toolbar_light);
        }
    }
}
