/*
 * Adapter that keeps a reference to the list passed to setRecords, not a copy, and binds each
 * record to three TextViews found by id on every bind. It starts with an empty list, so counts
 * work before data arrives. The footer and header factories wrap the given view in a
 * BaseItemViewHolder unchanged.
 */
package com.ly.gjcar.driver.twoview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.AccountRecordBean;
import com.ly.gjcar.driver.twoview.BaseItemViewHolder;
import com.ly.gjcar.driver.twoview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of RecordActivity's record list: one ly_record_item_head row a record (time, status,
 * "+" amount).
 */
public class AccountRecordAdapter extends UltimateViewAdapter {

    private final Context context;
    private List<AccountRecordBean> records = new ArrayList<>();

    public AccountRecordAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<AccountRecordBean> records) {
        // The list must not be null, because getAdapterItemCount calls size() on it.
        this.records = records;
        // A full refresh also reaches UltimateRecyclerView's observer, which ends the refresh and
        // load-more state and updates the empty view.
        notifyDataSetChanged();
    }

    @Override
    public int getAdapterItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BaseItemViewHolder(LayoutInflater.from(context).inflate(R.layout.ly_record_item_head, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is always below records.size(), since the base adapter binds only non-footer
        // rows here; the three views are looked up again on each bind, and the amount text is
        // whatever getAmount returns, prefixed with "+".
        AccountRecordBean record = records.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_record_item_time)).setText(record.getCreateTime());
        ((TextView) holder.itemView.findViewById(R.id.tv_record_item_status)).setText(record.getStatus());
        ((TextView) holder.itemView.findViewById(R.id.tv_record_item_money)).setText("+" + record.getAmount());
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
