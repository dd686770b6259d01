// Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter
// (com.chad.library.adapter.base): each row's type comes from MultiItemEntity.getItemType, and
// each type has its own layout (addItemType).
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int rowType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int rowLayout(int viewType) {
        return layouts.get(viewType);
    }
}
