package com.ly.gjcar.driver.twoview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.gjcar.driver.twoview.BaseItemViewHolder;
import com.ly.gjcar.driver.twoview.UltimateViewAdapter;

/**
 * Adapter of RecordActivity's record list. That screen never hands it any records, so the list
 * has no rows.
 */
public class AccountRecordAdapter extends UltimateViewAdapter {

    private final Context context;

    public AccountRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getAdapterItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BaseItemViewHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(View view) {
        return new BaseItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
        return new BaseItemViewHolder(view);
    }
}
