/*
 * Declares a mapper that owns no layouts. Its working part is the list of five other mappers
 * returned from collectDependencies, rebuilt on each call.
 */
package com.daldevio.devicecontrol;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.BindingBase;
import unnamed.DataBinderMapper;
import unnamed.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * This map is created with capacity 0 and gets no entries here. While it stays empty, get
     * returns 0 for every id, so both getDataBinder methods return null before building anything.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(0);

    @Override // unnamed.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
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
        if (layoutIdMap.get(layoutId) <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Even a mapped id with a tagged view builds no binding, so null is the only result that
        // does not throw.
        return null;
    }

    @Override // unnamed.DataBinderMapper
    public BindingBase getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0 || layoutIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
