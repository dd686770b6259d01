/*
 * Binds a list of OrderListBean orders to RecyclerView rows, all inflated from item_order_four.
 * The caller supplies the list, a view type and a ValueCallback through setters.
 * onCreateViewHolder hands the stored view type to each new holder, which styles its dots and
 * accept area once. onBindViewHolder sets visibilities and text from the order's product id and
 * status on every bind. A row tap reports the order and its position through onValueAt, and a tap
 * on the accept text reports only the order through onValue.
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
import com.ly.gjcar.driver.utils.TimeUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class OrderFourAdapter extends RecyclerView.Adapter {
    private int startPosition = 0;
    /**
     * Must be set before any row is tapped, because both click handlers call it without a null
     * check.
     */
    private ValueCallback clickListener;
    /**
     * Starts as null, so setOrderList has to run before the RecyclerView asks for getItemCount or
     * binds a row.
     */
    private ArrayList<OrderListBean> orderList;
    /**
     * Read when holders are created, not when they are bound. Changing it only affects holders
     * built afterwards, and recycled holders keep their earlier dot styling.
     */
    private int viewType;


    @Override
    public int getItemCount() {
        return orderList.size();
    }

    private Context context;

    public OrderFourAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument of this method is not consulted; every holder comes from the same
        // layout and the adapter's stored viewType.
        View view = View.inflate(context, R.layout.item_order_four, null);
        return new OrderFourViewHolder(view, this.viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns OrderFourViewHolder.
        OrderFourViewHolder orderHolder = (OrderFourViewHolder) holder;
        OrderListBean orderListBean = orderList.get(position);
        int productId = orderListBean.getProductId();
        // Every branch sets the visibility of all three of grabLayout, charterLayout and
        // routeText, because a recycled holder may still carry the layout of the order it showed
        // before. Ids 100 and 101 use the charter layout plus the route line, 1 and 2 use
        // grabLayout, and any other id uses the charter layout without a route.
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
            // Any product id not listed above, including 0, lands here with its own fixed label.
            default:
                orderHolder.routeText.setVisibility(View.GONE);
                orderHolder.grabLayout.setVisibility(View.GONE);
                orderHolder.charterLayout.setVisibility(View.VISIBLE);
                orderHolder.statusText.setText("日包车");
                break;
        }

        // Like the product switch, each status branch writes the money text, icon visibility,
        // status text and colour, so nothing stale survives recycling. For example, status 7000
        // shows getTotalFee, hides the time icon with INVISIBLE (which keeps its space in the
        // layout) and turns the status text grey.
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
                // Cancelled orders show a fixed 0 instead of the stored fee.
                orderHolder.moneyText.setText("0");
                orderHolder.acceptTimeIcon.setVisibility(View.INVISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_quxiao);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_huise));
                break;
            // Any status other than 6000, 7000 and 10000 is shown as awaiting service: the time
            // icon is visible and the text is dark.
            default:
                orderHolder.moneyText.setText(orderListBean.getTotalFee());
                orderHolder.acceptTimeIcon.setVisibility(View.VISIBLE);
                orderHolder.acceptStatus.setText(R.string.ly_orderlist_daifuwu);
                orderHolder.acceptStatus.setTextColor(context.getResources().getColor(R.color.ly_heise));
                break;
        }
        orderHolder.startText.setText(orderListBean.getDepartAddress());
        orderHolder.endText.setText(orderListBean.getArriveAddress());
        // charterText also gets the departure address, so it is filled whichever layout the
        // product id selected.
        orderHolder.charterText.setText(orderListBean.getDepartAddress());
        orderHolder.dateText.setText(TimeUtils.formatMonthDayTime(orderListBean.getExpectStartDate()));
        orderHolder.carTypeText.setText(orderListBean.getCarTypeName());
        // Listeners are replaced on every bind, so the position captured by each handler matches
        // the row that was last bound into this holder.
        orderHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onValueAt receives both the order and its index; the accept handler below passes
                // only the order through onValue.
                clickListener.onValueAt(getItem(position), position);
            }
        });
        orderHolder.acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onValue(getItem(position));
            }
        });
    }

    /**
     * An inner, non-static class, so its constructor can use the adapter's context to load
     * drawables.
     */
    public class OrderFourViewHolder extends RecyclerView.ViewHolder {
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

        /**
         * viewType is the adapter's stored value at creation time, as passed in by
         * onCreateViewHolder.
         */
        public OrderFourViewHolder(View itemView, int viewType) {
            super(itemView);
            // Scales the inflated row's sizes with the AutoLayout utilities once, when the holder
            // is built.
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
            // Only 2 and 3 restyle the dots and reveal acceptLayout; any other value keeps the
            // inflated defaults and shows the accept text. Each holder is styled once here with
            // the type it was built with.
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
                    acceptText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Replaces the callback for all rows at once, because the handlers read the field when
     * clicked, not when bound.
     */
    public void setClickListener(ValueCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the list by reference and makes no notify call, so the RecyclerView sees a new list
     * only after a notify call or after the adapter is attached again.
     */
    public void setOrderList(ArrayList<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    /**
     * Should be called before the list is shown; see the viewType field.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns the order typed as Object, which is what the click handlers pass to the callback. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return orderList.get(position);
    }
}
