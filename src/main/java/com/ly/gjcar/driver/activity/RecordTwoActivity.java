/*
 * Lists the driver's cash-out records in an animated expandable list: each record is one group
 * row, and its account details form a single child row. onCreate wires the back button and title,
 * builds the adapter and requests the cash list. On a non-empty reply the records field is
 * replaced by the parsed beans, and only then is the adapter attached and a group-click listener
 * installed. The listener stores the tapped position in selectedGroup and expands or collapses
 * that group with animation. getGroupView then uses selectedGroup and each bean's expan flag to
 * play the arrow and divider animation once per change.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.AccountRecordBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordTwoActivity extends LocationBaseActivity {
    /**
     * Starts empty and is replaced, not filled, by the success callback. The adapter is an inner
     * class and reads this field directly on every call, so it always sees the latest list.
     */
    private List<AccountRecordBean> records = new ArrayList<>();
    private AnimatedExpandableListView expandableList;
    /**
     * Position of the group the user last tapped. getGroupView animates only the row at this
     * position, so rebinding other rows leaves their arrows alone.
     */
    private int selectedGroup;
    private ExpandableRecordAdapter expandableAdapter;
    private LinearLayout emptyLayout;

    /**
     * The loaded resource is cast to AlphaAnimation, so animationId must name an alpha animation
     * or the cast throws ClassCastException.
     */
    private void startViewAnimation(View view, int animationId) {
        AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this,animationId);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Holds no data of its own. It indexes the activity's records by group position for both group
     * and child rows.
     */
    private class ExpandableRecordAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Every record has exactly one child row holding its account details.
            return 1;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // No caller here reads child objects; getRealChildView looks the record up by group
            // position itself.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child shares its group's record, so groupPosition alone picks the bean; with one
            // child per group, childPosition is always 0.
            AccountRecordBean bean = records.get(groupPosition);
            ChildViewHolder viewHolder;
            // View holder pattern: a new row is inflated and its seventeen widgets are looked up
            // once. The holder is then kept in the view's tag, so a recycled convertView skips
            // findViewById.
            if (convertView == null){
                viewHolder = new ChildViewHolder();
                // The parent is passed so the layout params resolve, but attachToRoot is false
                // because the list attaches the returned view itself.
                convertView = LayoutInflater.from(RecordTwoActivity.this).inflate(R.layout.ly_record_child_expand, parent,false);
                viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_money);
                viewHolder.channelText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_qudao);
                viewHolder.accountNoText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_accountNo);
                viewHolder.bankLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_bank);
                viewHolder.bankText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_bank);
                viewHolder.bankAddressLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_bankAddres);
                viewHolder.bankAddressText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_bankAddres);
                viewHolder.currencyLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_moneyType);
                viewHolder.currencyText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_moneyType);
                viewHolder.countryLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_country);
                viewHolder.countryText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_country);
                viewHolder.rejectReasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_rejectReason);
                viewHolder.rejectReasonText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_rejectReason);
                viewHolder.branchLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_bankzhi);
                viewHolder.branchText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_bankzhi);
                viewHolder.swiftCodeLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_expand_child_swiftCode);
                viewHolder.swiftCodeText = (TextView) convertView.findViewById(R.id.tv_record_expand_child_swiftCode);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            viewHolder.amountText.setText("\u00a5" + bean.getAmount());
            viewHolder.accountNoText.setText(bean.getCashAccountNo());
            // The account type picks the visible detail rows. Type 0 hides every optional row,
            // leaving only channel and account number. Type 1 shows bank and branch. Type 2 shows
            // bank, bank address, currency, country and SWIFT code. Each case sets visibility
            // explicitly because the holder may come from a recycled row of another type.
            switch (bean.getCashAccountType()){
                case 0:
                    viewHolder.bankLayout.setVisibility(View.GONE);
                    viewHolder.bankAddressLayout.setVisibility(View.GONE);
                    viewHolder.currencyLayout.setVisibility(View.GONE);
                    viewHolder.countryLayout.setVisibility(View.GONE);
                    viewHolder.branchLayout.setVisibility(View.GONE);
                    viewHolder.rejectReasonLayout.setVisibility(View.GONE);
                    viewHolder.swiftCodeLayout.setVisibility(View.GONE);
                    viewHolder.channelText.setText("支付宝");
                    break;
                case 1:
                    // The reject-reason row is hidden in every case, so only the status check
                    // after the switch can show it.
                    viewHolder.rejectReasonLayout.setVisibility(View.GONE);
                    viewHolder.bankAddressLayout.setVisibility(View.GONE);
                    viewHolder.currencyLayout.setVisibility(View.GONE);
                    viewHolder.countryLayout.setVisibility(View.GONE);
                    viewHolder.swiftCodeLayout.setVisibility(View.GONE);
                    viewHolder.bankLayout.setVisibility(View.VISIBLE);
                    viewHolder.branchLayout.setVisibility(View.VISIBLE);
                    viewHolder.channelText.setText("国内银行卡");
                    viewHolder.bankText.setText(bean.getBankName());
                    viewHolder.branchText.setText(bean.getBranchName());
                    break;
                case 2:
                    viewHolder.rejectReasonLayout.setVisibility(View.GONE);
                    viewHolder.branchLayout.setVisibility(View.GONE);
                    viewHolder.bankLayout.setVisibility(View.VISIBLE);
                    viewHolder.bankAddressLayout.setVisibility(View.VISIBLE);
                    viewHolder.currencyLayout.setVisibility(View.VISIBLE);
                    viewHolder.countryLayout.setVisibility(View.VISIBLE);
                    viewHolder.swiftCodeLayout.setVisibility(View.VISIBLE);
                    viewHolder.channelText.setText("国际银行卡");
                    viewHolder.bankText.setText(bean.getBankName());
                    viewHolder.bankAddressText.setText(bean.getBankAddress());
                    viewHolder.currencyText.setText(bean.getCurrencyName());
                    viewHolder.countryText.setText(bean.getCountryName());
                    viewHolder.swiftCodeText.setText(bean.getSwiftCode());
                    break;
            }
            // Runs after the switch so it can reopen the reject-reason row that the cases hid. A
            // status containing 驳回 shows the bean's reject reason.
            if (bean.getStatus().contains("驳回")){
                viewHolder.rejectReasonLayout.setVisibility(View.VISIBLE);
                viewHolder.rejectReasonText.setText(bean.getRejectReason());
            }
            return convertView;
        }

        @Override
        public int getGroupCount() {
            // One group per record. The adapter is not attached to the list until records holds
            // parsed data.
            return records.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is just its position, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final AccountRecordBean bean = records.get(groupPosition);
            GroupViewHolder viewHolder;
            if (convertView == null){
                viewHolder = new GroupViewHolder();
                // Group rows are inflated without a parent, unlike child rows.
                convertView = View.inflate(RecordTwoActivity.this, R.layout.ly_record_item_head, null);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_record_item_time);
                viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_record_item_money);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_record_item_status);
                viewHolder.dividerText = (TextView) convertView.findViewById(R.id.tv_item_head_xian);
                viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_record_item_jiantou);
                // The arrow's tag holds the position this row is bound to, and it is refreshed on
                // reuse too. The check below therefore compares the bound position with
                // selectedGroup.
                viewHolder.arrowImage.setTag(groupPosition);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (GroupViewHolder) convertView.getTag();
                viewHolder.arrowImage.setTag(groupPosition);
            }
            // The bean's expan flag remembers the state last animated to; the animation runs only
            // when isExpanded differs from that flag and this is the tapped group. Example:
            // tapping collapsed group 2 sets selectedGroup to 2, and the list calls here with
            // isExpanded true while expan is false. The flag flips to true, the divider fades and
            // the arrow turns from 0 to 180 degrees, and a later rebind in the same state does
            // nothing.
            if (isExpanded && !bean.isExpan() && groupPosition == selectedGroup) {
                Log.e("getGroupView", groupPosition + "----" + isExpanded + "pp" + "true");
                bean.setExpan(true);
                records.set(groupPosition, bean);
                if ((Integer) viewHolder.arrowImage.getTag() == selectedGroup) {
                    startViewAnimation(viewHolder.dividerText, R.anim.alpha);
                    // The rotation pivots on the arrow's centre (0.5 of its own width and height).
                    // setFillAfter keeps the final angle after the 350 ms run, so the arrow stays
                    // turned.
                    RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    viewHolder.arrowImage.startAnimation(animation);

                }

            } else if (!isExpanded && bean.isExpan() && groupPosition == selectedGroup) {
                Log.e("getGroupView", groupPosition + "----" + isExpanded + "pp" + "false" + "---" + viewHolder.arrowImage.getTag().toString());
                bean.setExpan(false);
                records.set(groupPosition, bean);
                if ((Integer) viewHolder.arrowImage.getTag() == selectedGroup) {
                    startViewAnimation(viewHolder.dividerText, R.anim.alpha_to_one);
                    RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    viewHolder.arrowImage.startAnimation(animation);
                }

            }
            // Status colour: an exact match of 已申请 gets one colour, any status containing 驳回 gets
            // another, and everything else gets a third.
            if (bean.getStatus().equals("已申请")){
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.ly_four_big_button));
            }else if (bean.getStatus().contains("驳回")){
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.hongse));
            }else {
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.ly_heise));
            }

            viewHolder.statusText.setText(bean.getStatus());
            // Group rows show the amount with a + prefix, while the child row uses the currency
            // sign.
            viewHolder.amountText.setText("+" + bean.getAmount());
            viewHolder.timeText.setText(bean.getCreateTime());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report themselves as selectable.
            return true;
        }
    }

    /**
     * Requests the cash list with the stored token. The empty case and the filled case act on
     * different views, and nothing is attached to the list until records exist.
     */
    private void loadCashRecords(){
        BaseApiRequest request = new BaseApiRequest(){

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A data array of length 0 hides the expandable list and shows the empty layout
                // instead.
                if (jsonObject.optJSONArray("data").length() < 1){
                    expandableList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    Gson gson = new Gson();
                    records = gson.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<ArrayList<AccountRecordBean>>(){}.getType());
                    // The adapter is attached only after records is replaced, so its first
                    // getGroupCount already sees the parsed list.
                    expandableList.setAdapter(expandableAdapter);
                    expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            Log.e("getGroupView000000", groupPosition + "----" + id);
                            // selectedGroup must be set before the expand or collapse call,
                            // because getGroupView reads it while the list redraws.
                            selectedGroup = groupPosition;
                            if (expandableList.isGroupExpanded(groupPosition)) {
                                expandableList.collapseGroupWithAnimation(groupPosition);
                            } else {
                                expandableList.expandGroupWithAnimation(groupPosition);
                            }
                            // Returning true consumes the click, so ExpandableListView's own
                            // expand or collapse does not also run on top of the animated one.
                            return true;
                        }
                    });
                }

            }
        };
        request.setTag("https://driver.example/intercar-driver-api/api/v1.0/driver/cashList");
        request.setAuthToken(getConfigPrefs().getString("token",""));
        request.execute(this,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_two_activity);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_record_empty);
        expandableList = (AnimatedExpandableListView) findViewById(R.id.expandable);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_content)).setText("提现记录");
        // Created here but attached only in the success callback, once records exist.
        expandableAdapter = new ExpandableRecordAdapter();
        loadCashRecords();
    }

    /**
     * Caches a child row's widgets: the text views carry the values, and the layouts are the rows
     * shown or hidden per account type.
     */
    private class ChildViewHolder{
        public TextView amountText;
        public TextView channelText;
        public TextView accountNoText;
        public TextView bankText;
        public TextView bankAddressText;
        public TextView currencyText;
        public TextView countryText;
        public TextView rejectReasonText;
        public TextView branchText;
        public TextView swiftCodeText;
        public LinearLayout bankLayout;
        public LinearLayout bankAddressLayout;
        public LinearLayout currencyLayout;
        public LinearLayout countryLayout;
        public LinearLayout rejectReasonLayout;
        public LinearLayout branchLayout;
        public LinearLayout swiftCodeLayout;
    }
    /**
     * Caches a group row's widgets; the arrowImage tag also carries the group position the row is
     * bound to.
     */
    private class GroupViewHolder{
        public TextView timeText;
        public TextView amountText;
        public TextView statusText;
        public TextView dividerText;
        public ImageView arrowImage;
    }
}
