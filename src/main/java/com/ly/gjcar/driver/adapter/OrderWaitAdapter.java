/*
 * Binds OrderListBean orders to item_order_four rows through the hooks of UltimateViewAdapter,
 * plus a footer holder that carries a loading label and a ProgressWheel. As in OrderFourAdapter,
 * the list, view type and ValueCallback arrive through setters. New holders take the stored view
 * type and style their dots and accept area once, and each bind sets visibilities and text from
 * the product id and status. Only a tap on the whole row is reported, through onValueAt with the
 * order and its position.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.OrderListBean;
import com.ly.gjcar.driver.net.ValueCallback;
import com.ly.gjcar.driver.twoview.BaseItemViewHolder;
import com.ly.gjcar.driver.twoview.UltimateViewAdapter;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.view.ProgressWheel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class OrderWaitAdapter extends UltimateViewAdapter {
    private ValueCallback clickListener;
    /**
     * Null until setOrderList runs, and both getItemCount and getAdapterItemCount read its size,
     * so it must be set before the list is attached.
     */
    private ArrayList<OrderListBean> orderList;
    /**
     * Read only in onCreateViewHolder, so it affects holders created after it is set.
     */
    private int viewType;


    @Override
    public int getItemCount() {
        return orderList.size();
    }

    private Context context;

    public OrderWaitAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(View view) {
        // Passes 55 as the view type, which matches neither 2 nor 3. The dot styling in
        // OrderWaitViewHolder is therefore skipped for the footer.
        return new LoadingFooterViewHolder(view, 55);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent argument is not used; every row comes from the same layout and the stored
        // viewType.
        View view = View.inflate(context, R.layout.item_order_four, null);
        return new OrderWaitViewHolder(view, this.viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast also succeeds for LoadingFooterViewHolder, because it extends
        // OrderWaitViewHolder.
        OrderWaitViewHolder orderHolder = (OrderWaitViewHolder) holder;
        OrderListBean orderListBean = orderList.get(position);
        int productId = orderListBean.getProductId();
        // Uses the same product mapping as OrderFourAdapter. Each branch resets all three of
        // grabLayout, charterLayout and routeText, so a recycled row drops the layout of the
        // previous order.
        switch (productId) {
            case 100:
                orderHolder.grabLayout.setVisibility(View.GONE);
                orderHolder.charterLayout.setVisibility(View.VISIBLE);
                orderHolder.routeText.setVisibility(View.VISIBLE);
                orderHolder.routeText.setText(orderListBean.getLineDescription());
                orderHolder.statusText.setText("线路包车");
                break;
            case 101:
                orderHolder.grabLayout.setVisibility(View.GONE);
                orderHolder.charterLayout.setVisibility(View.VISIBLE);
                orderHolder.routeText.setVisibility(View.VISIBLE);
                orderHolder.routeText.setText(orderListBean.getLineDescription());
                orderHolder.statusText.setText("线路拼车");
                break;
            case 1:
                orderHolder.charterLayout.setVisibility(View.GONE);
                orderHolder.routeText.setVisibility(View.GONE);
                orderHolder.grabLayout.setVisibility(View.VISIBLE);
                orderHolder.statusText.setText("接机订单");
                break;
            case 2:
                orderHolder.charterLayout.setVisibility(View.GONE);
                orderHolder.routeText.setVisibility(View.GONE);
                orderHolder.grabLayout.setVisibility(View.VISIBLE);
                orderHolder.statusText.setText("送机订单");
                break;
            default:
                orderHolder.routeText.setVisibility(View.GONE);
                orderHolder.grabLayout.setVisibility(View.GONE);
                orderHolder.charterLayout.setVisibility(View.VISIBLE);
                orderHolder.statusText.setText("日包车");
                break;
        }

        // Like the product switch, every branch writes the fee, icon visibility, status text and
        // colour. This mapping adds 11000 with a fixed grey label. Unlike OrderFourAdapter, it
        // keeps the stored fee for 10000 rather than writing 0.
        int status = orderListBean.getStatus();
        //6000服务中7000已完成10000已取消
        switch (status) {
            case 6000:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.INVISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_fuwuzhong);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_four_big_button));
                break;
            case 7000:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.INVISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_wancheng);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_huise));
                break;
            case 10000:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.INVISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_quxiao);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_huise));
                break;
            case 11000:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.INVISIBLE);
                orderHolder.acceptStatus.setText("已改派");
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_huise));
                break;
            // Any status other than 6000, 7000, 10000 and 11000 shows the time icon and dark
            // awaiting-service text.
            default:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.VISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_daifuwu);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_heise));
                break;
        }
        orderHolder.startText.setText(orderListBean.getDepartAddress());
        orderHolder.endText.setText(orderListBean.getArriveAddress());
        orderHolder.charterText.setText(orderListBean.getDepartAddress());
        orderHolder.dateText.setText(TimeUtils.formatMonthDayTime(orderListBean.getExpectStartDate()));
        orderHolder.carTypeText.setText(orderListBean.getCarTypeName());
        // Only the row itself gets a listener; this adapter attaches no click handler to
        // acceptText.
        orderHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener must already be set through setClickListener, since it is called
                // without a null check.
                clickListener.onValueAt(getItem(position), position);
            }
        });
    }

    /**
     * Extends BaseItemViewHolder rather than RecyclerView.ViewHolder, and is inner so its
     * constructor can read the adapter's context.
     */
    public class OrderWaitViewHolder extends BaseItemViewHolder {
        public TextView acceptText;
        public TextView statusText;
        private LinearLayout grabLayout;
        private LinearLayout charterLayout;
        public TextView moneyText;
        public TextView startText;
        public TextView endText;
        public TextView charterText;
        public TextView dateText;
        public TextView carTypeText;
        public TextView routeText;
        private LinearLayout itemLayout;
        private ImageView dot1;
        private ImageView dot2;
        private ImageView dot3;
        private LinearLayout acceptLayout;
        private ImageView acceptTimeIcon;
        private TextView acceptStatus;

        public OrderWaitViewHolder(View itemView, int viewType) {
            super(itemView);
            // Scales the inflated row with the AutoLayout utilities before the lookups that
            // follow.
            AutoUtils.autoSize(itemView);
            this.acceptText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_jiedan);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_status);
            this.grabLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_order_wait_jieji);
            this.charterLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_order_wait_bao);
            this.moneyText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_money);
            this.startText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_start);
            this.endText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_end);
            this.charterText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_bao);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_nian);
            this.carTypeText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_data);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_order_wait);
            dot1 = (ImageView) itemView.findViewById(R.id.iv_item_order_wait_dian_1);
            dot2 = (ImageView) itemView.findViewById(R.id.iv_item_order_wait_dian_2);
            dot3 = (ImageView) itemView.findViewById(R.id.iv_item_order_wait_dian_3);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_order_accept);
            acceptTimeIcon = (ImageView) itemView.findViewById(R.id.iv_item_order_accept_time);
            acceptStatus = (TextView) itemView.findViewById(R.id.tv_item_order_accept_status);
            routeText = (TextView) itemView.findViewById(R.id.tv_item_order_wait_route);
            // Only types 2 and 3 change the dots and show acceptLayout. Every other value,
            // including the footer's 55, keeps the inflated defaults, and unlike
            // OrderFourViewHolder the default branch does not touch acceptText.
            switch (viewType){
                case 2:
                    dot1.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_1));
                    dot2.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_2));
                    dot3.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_1));
                    acceptLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    dot1.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_2));
                    dot2.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_2));
                    dot3.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_item_order_four_2));
                    acceptLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The handler reads this field at click time, so replacing it affects rows that are already
     * bound.
     */
    public void setClickListener(ValueCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
        // No header holder is built here; the method returns null.
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // Gives the same value as getItemCount: the number of orders in orderList.
        return orderList.size();
    }

    public void setOrderList(ArrayList<OrderListBean> orderList) {
        // Stores the list by reference and makes no notify call; the RecyclerView picks it up on
        // its next refresh.
        this.orderList = orderList;
    }

    public void setViewType(int viewType) {
        // Call before rows are created, because holders take the value only in their constructor.
        this.viewType = viewType;
    }

    public Object getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return orderList.get(position);
    }

    /**
     * Runs the OrderWaitViewHolder constructor first, so every order-row id is also looked up in
     * the footer view, and then finds the loading label and ProgressWheel.
     */
    private class LoadingFooterViewHolder extends OrderWaitViewHolder {
        public TextView loadingText;
        public ProgressWheel progressWheel;

        public LoadingFooterViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            AutoUtils.autoSize(itemView);
            this.loadingText = (TextView) itemView.findViewById(R.id.tv_loading_foot_more);
            this.progressWheel = (ProgressWheel) itemView.findViewById(R.id.ly_loading_foot_progress_wheel);
        }
    }
}
