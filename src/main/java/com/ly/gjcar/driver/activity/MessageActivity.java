/*
 * Lists the push messages stored locally for the phone number saved in the config prefs, reversing
 * the query result for display, and lets the driver open, multi-select and delete them. The
 * title's right-hand label doubles as the edit-mode flag: the click handler flips it between 编辑
 * and 完成, and row binding and row taps read it back. A boolean array parallel to the message list
 * holds checkbox state by adapter position and must be reallocated whenever the list changes size.
 * Tapping a row outside edit mode either fetches the order from the server and routes by status
 * and product, or opens MessageContentActivity, then stores the message as read; onResume reloads
 * the list from the database so those read marks show on return.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.green.entity.CitySearchBean2;
import com.ly.gjcar.driver.green.entity.JPushDataBeanDao;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends LocationBaseActivity implements View.OnClickListener {

    private RelativeLayout titleBlackLayout;
    private TextView titleText;

    private TextView editButton;
    private LinearLayout bottomLayout;
    private LinearLayout selectAllLayout;
    private LinearLayout deleteLayout;

    private RecyclerView recyclerView;

    private MessageAdapter adapter;
    /**
     * Loaded rows in display order; replaced by a fresh query on every onResume, and shrunk in
     * place by deleteSelected.
     */
    private List<CitySearchBean2> messages;
    /**
     * Scratch list filled by the delete tap and emptied again by deleteSelected, so it holds
     * entries only during a single delete.
     */
    private List<CitySearchBean2> pendingDelete = new ArrayList<>();
    /**
     * Checkbox flag per row, indexed by adapter position and sized to messages; allocated only
     * when a load finds at least one message.
     */
    private boolean[] selected;
    private TextView emptyView;
    private int selectAllState = 0;//0，未全选  1，已全选

    /**
     * Looks up views and registers click listeners; it attaches no adapter, because loadMessages
     * in onResume does that once data exists.
     */
    protected void initViews(){

        titleBlackLayout = (RelativeLayout)findViewById(R.id.rl_title_black);
        titleBlackLayout.setOnClickListener(this);

        titleText = (TextView)findViewById(R.id.tv_title_content);
        titleText.setText("消息中心");

        editButton = (TextView)findViewById(R.id.tv_title_right);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);

        bottomLayout = (LinearLayout)findViewById(R.id.ll_message_content_bottom);
        selectAllLayout = (LinearLayout)findViewById(R.id.ll_message_content_bottom_all);
        deleteLayout = (LinearLayout)findViewById(R.id.ll_message_content_bottom_del);
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.rv_message_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView = (TextView)findViewById(R.id.tv_message_empty);
    }

    @Override
    public void onClick(View v) {
        // Handles the four views registered in initViews: select-all, delete, back and the edit
        // toggle.
        switch (v.getId()){
            //全选
            case R.id.ll_message_content_bottom_all:
                // Toggles on the stored state rather than on the checkboxes, so after manual ticks
                // the next tap still checks or clears every row as a whole; e.g. with three rows
                // and state 0 the array becomes all true and the state becomes 1.
                if (selectAllState == 0) {
                    for (int j = 0; j < selected.length; j++) {
                        selected[j] = true;
                    }
                    selectAllState = 1;
                } else {
                    for (int j = 0; j < selected.length; j++) {
                        selected[j] = false;
                    }
                    selectAllState = 0;
                }
                // Rebinding is what makes the checkboxes follow the array, since onBindViewHolder
                // sets each box from selected[position].
                adapter.notifyDataSetChanged();
                break;
            //删除
            case R.id.ll_message_content_bottom_del:
                // Gathers checked rows in list order; e.g. selected {true, false, true} queues
                // messages 0 and 2.
                for (int j = 0; j < selected.length; j++) {
                    if (selected[j]) {
                        pendingDelete.add(messages.get(j));
                    }
                }
                // With nothing checked no database call is made and the screen is left as it is.
                if (pendingDelete.size() > 0) {
                    deleteSelected();
                    // deleteSelected has already shrunk messages and selected, so the adapter is
                    // set again and notified to rebind rows against the shorter list.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Deleting every row swaps the list for the empty-state text.
                    if (messages.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_title_right:
                // The label text is the edit-mode state; onBindViewHolder and the row tap handler
                // compare against the same two strings, so all three places must change together.
                if (editButton.getText().toString().equals("编辑")) {
                    editButton.setText("完成");
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Checkbox visibility is decided at bind time, so entering or leaving edit
                    // mode needs a full rebind; the selected flags themselves are kept across
                    // toggles.
                    adapter.notifyDataSetChanged();
                } else {
                    editButton.setText("编辑");
                    bottomLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Reads the activity's messages and selected fields directly, so any change to the list must
     * come with a matching selected array and a notify call.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so it does not follow a message when rows are
            // removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The message level serves as view type; the holder receives it, but every level
            // inflates the same row layout.
            return messages.get(position).getLevel();
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View itemView = View.inflate(MessageActivity.this, R.layout.item_message_content, null);
            return new MessageViewHolder(itemView, viewType);
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView timeView;

            public LinearLayout imageLayout;
            public TextView imageContentView;
            public ImageView imageView;

            public RelativeLayout textLayout;
            public TextView textContentView;

            public CheckBox selectBox;
            public TextView readView;

            public LinearLayout itemLayout;

            public MessageViewHolder(View itemView, int type) {
                super(itemView);
                // Lets the autolayout library adapt the inflated row's dimensions.
                com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);

                iconView = (ImageView) itemView.findViewById(R.id.iv_item_message_content);
                titleView = (TextView) itemView.findViewById(R.id.tv_item_message_content_title);
                timeView = (TextView) itemView.findViewById(R.id.tv_item_message_content_time);
                imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_message_content_image);
                imageContentView = (TextView) itemView.findViewById(R.id.tv_item_message_content_image_con);
                imageView = (ImageView) itemView.findViewById(R.id.iv_item_message_content_image_tu);
                textLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_message_content_zi);
                textContentView = (TextView) itemView.findViewById(R.id.tv_item_message_content_zi_con);
                readView = (TextView) itemView.findViewById(R.id.tv_item_message_read);
                selectBox = (CheckBox) itemView.findViewById(R.id.rb_message_select);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_message);
            }
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, final int position) {
            final CitySearchBean2 item = messages.get(position);

            // Levels outside 5000, 5100 and 5200, such as 2000, leave icon and title untouched, so
            // a recycled holder shows whatever its previous row set.
            switch (item.getLevel()) {
                case 5000:
                    //订单消息
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message));
                    holder.titleView.setText("订单消息");
                    break;
                case 5100:
                    //车主消息
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message_car));
                    holder.titleView.setText("车主消息");
                    break;
                case 5200:
                    //系统公告
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message_gao));
                    holder.titleView.setText("系统公告");
                    break;
            }

            // An empty initial means a text-only message; any other value is handed to Glide as
            // the image source, and fullName becomes the caption in both layouts.
            if (item.getInitial().equals("")) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.textContentView.setText(item.getFullName());
            } else {
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imageContentView.setText(item.getFullName());
                Glide.with(MessageActivity.this)
                        .load(item.getInitial())
                        .into(holder.imageView);
            }

            // INVISIBLE rather than GONE keeps the checkbox's space, so row content does not shift
            // when edit mode toggles.
            if(editButton.getText().toString().equals("完成")) {
                holder.selectBox.setVisibility(View.VISIBLE);
            }else {
                holder.selectBox.setVisibility(View.INVISIBLE);
            }

            // The old listener is detached first: a recycled holder still carries a listener bound
            // to its previous position, and setChecked would otherwise write this row's value into
            // that other row's flag.
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setChecked(selected[position]);
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is fixed at bind time, so the flag written is the one for the row
                    // as it was bound.
                    selected[position] = isChecked;
                }
            });

            // isHot false means unread, which shows the read marker view; the tap handler below
            // sets it true.
            if(!item.isHot()){
                holder.readView.setVisibility(View.VISIBLE);
            }else {
                holder.readView.setVisibility(View.INVISIBLE);
            }

            // Taps act only outside edit mode; in edit mode only the checkbox changes selection.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(editButton.getText().toString().equals("编辑")){
                        // Levels 5000 and 2000 need the order's current state from the server; any
                        // other level opens the detail screen with province as the redirect URL,
                        // pinyin as text, level as code and code as time.
                        if (getMessage(position).getLevel() == 5000 || getMessage(position).getLevel() == 2000) {
                            handleMessageClick(getMessage(position));
                        } else {
                            Intent intent = new Intent(MessageActivity.this, MessageContentActivity.class);
                            intent.putExtra("imgUrlRedirect", getMessage(position).getProvince());//是否显示URL
                            intent.putExtra("message", getMessage(position).getPinyin());
                            intent.putExtra("code", getMessage(position).getLevel());
                            intent.putExtra("time", getMessage(position).getCode());
                            startActivity(intent);
                        }

                        // Marks the message read and saves it straight away, whether or not the
                        // order request later succeeds; this row is not rebound here, and the
                        // change shows when onResume reloads the list.
                        CitySearchBean2 message = getMessage(position);
                        message.setId(message.getId());
                        message.setHot(true);
                        DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().update(message);
                    }

                }
            });

            // The entity's code field holds the message time passed to TimeUtils; the detail
            // screen formats it the same way.
            holder.timeView.setText(TimeUtils.formatMonthDayTime(item.getCode()));
        }

        /**
         * Indexes the list as it is at click time, not as it was at bind time.
         */
        public CitySearchBean2 getMessage(int position) {
            return messages.get(position);
        }

    }

    /**
     * Runs on every onResume: queries the stored messages whose Phone equals the "phone" pref
     * (empty string if unset) and reverses the query order for display, e.g. [A, B, C] shows as C,
     * B, A.
     */
    private void loadMessages() {
        messages = DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().queryBuilder().where(JPushDataBeanDao.Properties.Phone.eq(getConfigPrefs().getString("phone", ""))).list();
        // With no rows the edit button is hidden too, so edit mode cannot be entered on an empty
        // list.
        if (messages.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Collections.reverse(messages);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            // Each reload resets all checks and the select-all state, for example on returning
            // from a detail screen.
            selected = new boolean[messages.size()];
            selectAllState = 0;
            // The adapter is created once; later loads reuse it, and since it reads the messages
            // field it sees the new list after the notify.
            if (adapter == null) {
                adapter = new MessageAdapter();
                recyclerView.setAdapter(adapter);

            } else {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts an order-info request carrying the message's name as the "id" header and the stored
     * token; on success it reads "data" and opens a screen chosen by status, then productId.
     * onError is empty, so a failed request opens nothing.
     */
    private void handleMessageClick(final CitySearchBean2 item) {

        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("data");
                Intent intent;
                // A missing status defaults to 100, which, like any status other than 5000, 6000,
                // 7000 and 10000, opens no screen.
                switch (jsonObject.optInt("status", 100)) {
                    case 5000:
                        // Status 5000: productId 101 opens RouteaddActivity and every other
                        // product OrderInfoAllActivity, each with id and totalFee; e.g. productId
                        // 2 goes to OrderInfoAllActivity.
                        if (jsonObject.optInt("productId") == 1 || jsonObject.optInt("productId") == 2) {
                            intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                        } else if (jsonObject.optInt("productId") == 100) {
                            intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                        } else if (jsonObject.optInt("productId") == 101) {
                            intent = new Intent(MessageActivity.this, RouteaddActivity.class);
                        } else {
                            intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                        }
                        intent.putExtra("id", jsonObject.optString("id"));
                        intent.putExtra("totalFee", jsonObject.optString("totalFee"));
                        startActivity(intent);
                        break;
                    case 6000:
                        // Status 6000: products 1 and 2 open OrderServiceActivity with totalFee,
                        // product 11 opens OrderServiceBaoActivity, and each returns early so the
                        // day-details checks below are skipped.
                        if (jsonObject.optInt("productId") == 1) {
                            intent = new Intent(MessageActivity.this, OrderServiceActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            intent.putExtra("totalFee", jsonObject.optString("totalFee"));
                            startActivity(intent);
                            return;
                        } else if (jsonObject.optInt("productId") == 2) {
                            intent = new Intent(MessageActivity.this, OrderServiceActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            intent.putExtra("totalFee", jsonObject.optString("totalFee"));
                            startActivity(intent);
                            return;
                        } else if (jsonObject.optInt("productId") == 11) {
                            intent = new Intent(MessageActivity.this, OrderServiceBaoActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                            return;
                        }
                        // Other products are routed by their day details; an empty object means no
                        // day data, which sends 101 to RouteaddActivity and everything else to
                        // OrderInfoAllActivity.
                        JSONObject dayDetails = jsonObject.optJSONObject("orderDayDetails");
                        if (dayDetails.toString().equals("{}")) {
                            if (jsonObject.optInt("productId") == 100) {
                                intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            } else if (jsonObject.optInt("productId") == 101) {
                                intent = new Intent(MessageActivity.this, RouteaddActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            } else {
                                intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            }
                            return;
                        }

                        // Takes the entry whose key equals the entry count, e.g. three entries
                        // gives key "3", so the days are expected to be keyed by consecutive
                        // numbers from 1.
                        JSONObject lastDay = (JSONObject) dayDetails.opt(dayDetails.length() + "");

                        // Both timestamps non-zero means the last day has started and finished, so
                        // the info screen opens; otherwise products 100 and 101 go to
                        // RouteServiceActivity and the rest to OrderServiceBaoActivity.
                        if (lastDay.optLong("startDate") != 0 && lastDay.optLong("finishDate") != 0) {
                            if (jsonObject.optInt("productId") == 100) {
                                intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            } else if (jsonObject.optInt("productId") == 101) {
                                intent = new Intent(MessageActivity.this, RouteaddActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            } else {
                                intent = new Intent(MessageActivity.this, OrderInfoAllActivity.class);
                                intent.putExtra("id", jsonObject.optString("id"));
                                startActivity(intent);
                            }
                        } else if (jsonObject.optInt("productId") == 101 || jsonObject.optInt("productId") == 100) {
                            intent = new Intent(MessageActivity.this, RouteServiceActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        } else {
                            intent = new Intent(MessageActivity.this, OrderServiceBaoActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        }
                        break;
                    // Statuses 7000 and 10000 share routing: products 1 and 2 open
                    // OrderFinishActivity, 100 and 101 RouteFinishActivity, anything else
                    // OrderFinishBaoActivity.
                    case 7000:
                    case 10000:
                        if (1 == jsonObject.optInt("productId")) {
                            intent = new Intent(MessageActivity.this, OrderFinishActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        } else if (2 == jsonObject.optInt("productId")) {
                            intent = new Intent(MessageActivity.this, OrderFinishActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        } else if (100 == jsonObject.optInt("productId") || 101 == jsonObject.optInt("productId")) {
                            intent = new Intent(MessageActivity.this, RouteFinishActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        } else {
                            intent = new Intent(MessageActivity.this, OrderFinishBaoActivity.class);
                            intent.putExtra("id", jsonObject.optString("id"));
                            startActivity(intent);
                        }
                        break;
                }

            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/info");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("id", item.getName());
        request.execute(this, true);
    }

    /**
     * Deletes the queued entities in one DAO transaction, then removes the same objects from the
     * in-memory list; callers must rebind the adapter afterwards, as the delete tap does.
     */
    private void deleteSelected() {
        DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().deleteInTx(pendingDelete);
        messages.removeAll(pendingDelete);
        pendingDelete.clear();

        selected = null;
        // Reallocated to the shrunk size with every entry false, so nothing stays checked after a
        // delete, and the next select-all tap checks every row again.
        selected = new boolean[messages.size()];
        selectAllState = 0;
    }


    /**
     * Only sets up views; data is loaded in onResume so the list, including read marks, is
     * refreshed each time the screen comes back into view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }
}
