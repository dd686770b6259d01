/*
 * Renders a mixed order list in a RecyclerView through BaseMultiItemQuickAdapter, where each
 * OrderListBeanTwo's item type selects one of three layouts: a four-tab header, an order card or a
 * two-tab top bar. convert reads the bean at the holder's layout position from the list kept by
 * the constructor, then fills the row in a type-specific switch. The header and top-bar tabs
 * register child click listeners, so taps reach the adapter's child-click callback. The card's dot
 * images and accept area depend on the style field, which setStyle must set before rows are bound.
 */
package com.ly.gjcar.driver.adapter;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.OrderListBeanTwo;
import com.ly.gjcar.driver.utils.TimeUtils;

import java.util.List;

public class OrderListAdapter extends BaseMultiItemQuickAdapter<OrderListBeanTwo, BaseViewHolder> {

    /**
     * The same list reference given to the constructor. convert indexes into it by layout
     * position, so it must hold an entry for every row the adapter shows.
     */
    private List<OrderListBeanTwo> orders;


    /**
     * Takes a raw List whose items must be OrderListBeanTwo, since both the field and convert
     * treat them that way.
     */
    public OrderListAdapter(List data) {
        super(data);
        orders = data;
        // Maps item type 1 to the header, 2 to the order card and 3 to the top bar. Types other
        // than these reach the empty default branch in convert.
        addItemType(1, R.layout.ly_order_list_head);
        addItemType(2, R.layout.item_order_list_more);
        addItemType(3, R.layout.ly_order_list_head_top);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListBeanTwo item) {
        // Every branch below uses order, looked up by the index from helper.getLayoutPosition(), and not the item
        // argument.
        OrderListBeanTwo order = orders.get(helper.getLayoutPosition());

        // The view type picks the branch: 1 styles the header tabs, 2 fills an order card and 3
        // styles the top bar. Any other type leaves the row unbound.
        switch (helper.getItemViewType()) {
            // All four tabs are reset before one is highlighted because holders are reused.
            // Without the reset, a tab highlighted for an earlier bean would stay highlighted next
            // to the new one.
            case 1:

                    /*
                     * 重置样式
                	 */
                helper.setBackgroundColor(R.id.tv_fragment_accept_two_1, mContext
                        .getResources().getColor(R.color.ly_order_list_head_off));
                helper.setBackgroundColor(R.id.tv_fragment_accept_two_2, mContext
                        .getResources().getColor(R.color.ly_order_list_head_off));
                helper.setBackgroundColor(R.id.tv_fragment_accept_two_3, mContext
                        .getResources().getColor(R.color.ly_order_list_head_off));
                helper.setBackgroundColor(R.id.tv_fragment_accept_two_4, mContext
                        .getResources().getColor(R.color.ly_order_list_head_off));

                helper.setTextColor(R.id.tv_fragment_accept_two_1, mContext
                        .getResources().getColor(R.color.ly_heise));
                helper.setTextColor(R.id.tv_fragment_accept_two_2, mContext
                        .getResources().getColor(R.color.ly_heise));
                helper.setTextColor(R.id.tv_fragment_accept_two_3, mContext
                        .getResources().getColor(R.color.ly_heise));
                helper.setTextColor(R.id.tv_fragment_accept_two_4, mContext
                        .getResources().getColor(R.color.ly_heise));
                Log.e("convert---TYPE_HEADER", order.getProductId() + "");

                // getOnclick_index sets the second tab's label: 1 gives "明天" and any other value
                // gives "昨天".
                if (order.getOnclick_index() == 1) {
                    helper.setText(R.id.tv_fragment_accept_two_2, "明天");
                } else {
                    helper.setText(R.id.tv_fragment_accept_two_2, "昨天");
                }

                // Product ids 3 to 6 highlight tabs 1 to 4 in that order. For example, productId 5
                // gives tab 3 the ly_orderlist_top_line text colour and the ly_order_list_head_on
                // background. Any other id leaves all four tabs in the reset state.
                switch (order.getProductId()) {
                    case 3:
                        helper.setTextColor(R.id.tv_fragment_accept_two_1, mContext
                                .getResources().getColor(R.color.ly_orderlist_top_line));
                        helper.setBackgroundColor(R.id.tv_fragment_accept_two_1, mContext
                                .getResources().getColor(R.color.ly_order_list_head_on));
                        break;


                    case 4:
                        helper.setTextColor(R.id.tv_fragment_accept_two_2, mContext
                                .getResources().getColor(R.color.ly_orderlist_top_line));
                        helper.setBackgroundColor(R.id.tv_fragment_accept_two_2, mContext
                                .getResources().getColor(R.color.ly_order_list_head_on));
                        break;

                    case 5:
                        helper.setTextColor(R.id.tv_fragment_accept_two_3, mContext
                                .getResources().getColor(R.color.ly_orderlist_top_line));
                        helper.setBackgroundColor(R.id.tv_fragment_accept_two_3, mContext
                                .getResources().getColor(R.color.ly_order_list_head_on));
                        break;

                    case 6:
                        helper.setTextColor(R.id.tv_fragment_accept_two_4, mContext
                                .getResources().getColor(R.color.ly_orderlist_top_line));
                        helper.setBackgroundColor(R.id.tv_fragment_accept_two_4, mContext
                                .getResources().getColor(R.color.ly_order_list_head_on));
                        break;
                    default:
                        break;
                }

                // Registering the four tabs as child-click targets lets the adapter's child click
                // listener tell which tab was tapped. This runs on every bind of a header.
                helper.addOnClickListener(R.id.tv_fragment_accept_two_1);
                helper.addOnClickListener(R.id.tv_fragment_accept_two_2);
                helper.addOnClickListener(R.id.tv_fragment_accept_two_3);
                helper.addOnClickListener(R.id.tv_fragment_accept_two_4);
                break;
            case 2:
                // style is 0 until setStyle is called, and only 2 and 3 change anything. Style 2
                // sets the three dots to four_1, four_2, four_1, and style 3 sets all three to
                // four_2; both make ll_item_order_accept visible. Any other value leaves the dots
                // and that area untouched.
                switch (style) {
                    case 2:
                        helper.setImageResource(R.id.iv_item_order_wait_dian_1, R.drawable.ly_item_order_four_1);
                        helper.setImageResource(R.id.iv_item_order_wait_dian_2, R.drawable.ly_item_order_four_2);
                        helper.setImageResource(R.id.iv_item_order_wait_dian_3, R.drawable.ly_item_order_four_1);
                        helper.getView(R.id.ll_item_order_accept).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        helper.setImageResource(R.id.iv_item_order_wait_dian_1, R.drawable.ly_item_order_four_2);
                        helper.setImageResource(R.id.iv_item_order_wait_dian_2, R.drawable.ly_item_order_four_2);
                        helper.setImageResource(R.id.iv_item_order_wait_dian_3, R.drawable.ly_item_order_four_2);
                        helper.getView(R.id.ll_item_order_accept).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }


                // The product id chooses which route block the card shows. Ids 1 and 2 show
                // ll_item_order_wait_jieji, 100 and 101 show ll_item_order_wait_bao plus the line
                // description, and any other id shows ll_item_order_wait_bao without the route
                // text.
                switch (order.getProductId()) {
                    // Each case sets the visibility of all three blocks, so a recycled card never
                    // shows a block left over from a different product.
                    case 1:
                        helper.getView(R.id.ll_item_order_wait_bao).setVisibility(View.GONE);
                        helper
                                .getView(R.id.tv_item_order_wait_route).setVisibility(View.GONE);
                        helper.getView(R.id.ll_item_order_wait_jieji).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_order_wait_status, "接机订单");
                        break;
                    case 2:
                        helper.getView(R.id.ll_item_order_wait_bao).setVisibility(View.GONE);
                        helper
                                .getView(R.id.tv_item_order_wait_route).setVisibility(View.GONE);
                        helper.getView(R.id.ll_item_order_wait_jieji).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_order_wait_status, "送机订单");
                        break;
                    case 100:
                        helper.getView(R.id.ll_item_order_wait_jieji).setVisibility(View.GONE);
                        helper.getView(R.id.ll_item_order_wait_bao).setVisibility(View.VISIBLE);
                        helper
                                .getView(R.id.tv_item_order_wait_route).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_order_wait_status, "线路包车");
                        // The route text is written only for 100 and 101. Other products hide the
                        // view instead, so stale text there is never seen.
                        helper.setText(R.id.tv_item_order_wait_route, order.getLineDescription());
                        break;
                    case 101:
                        helper.getView(R.id.ll_item_order_wait_jieji).setVisibility(View.GONE);
                        helper.getView(R.id.ll_item_order_wait_bao).setVisibility(View.VISIBLE);
                        helper
                                .getView(R.id.tv_item_order_wait_route).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_order_wait_status, "线路拼车");
                        helper.setText(R.id.tv_item_order_wait_route, order.getLineDescription());
                        break;
                    default:
                        helper.getView(R.id.ll_item_order_wait_jieji).setVisibility(View.GONE);
                        helper
                                .getView(R.id.tv_item_order_wait_route).setVisibility(View.GONE);
                        helper.getView(R.id.ll_item_order_wait_bao).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_order_wait_status, "日包车");
                        break;
                }

                // The order status sets the status label and its colour, and every branch also
                // writes the total fee and hides iv_item_order_accept_time. Only 6000 uses the
                // ly_four_big_button colour; 7000, 10000, 11000 and the default use ly_huise.
                switch (order.getStatus()) {
                    case 7000:
                        helper.setText(R.id.tv_item_order_wait_money, order
                                .getTotalFee());
                        helper.setText(R.id.tv_item_order_accept_status, R.string.ly_orderlist_wancheng);
                        helper.getView(R.id.iv_item_order_accept_time).setVisibility(View.INVISIBLE);
                        helper.setTextColor(R.id.tv_item_order_accept_status, mContext
                                .getResources().getColor(R.color.ly_huise));
                        break;
                    case 10000:
                        helper.setText(R.id.tv_item_order_wait_money, order
                                .getTotalFee());
                        helper.setText(R.id.tv_item_order_accept_status, R.string.ly_orderlist_quxiao);
                        helper.getView(R.id.iv_item_order_accept_time).setVisibility(View.INVISIBLE);
                        helper.setTextColor(R.id.tv_item_order_accept_status, mContext
                                .getResources().getColor(R.color.ly_huise));
                        break;
                    case 11000:
                        helper.setText(R.id.tv_item_order_wait_money, order
                                .getTotalFee());
                        helper.setText(R.id.tv_item_order_accept_status, "已改派");
                        helper.getView(R.id.iv_item_order_accept_time).setVisibility(View.INVISIBLE);
                        helper.setTextColor(R.id.tv_item_order_accept_status, mContext
                                .getResources().getColor(R.color.ly_huise));
                        break;
                    case 6000:
                        helper.setText(R.id.tv_item_order_wait_money, order
                                .getTotalFee());
                        helper.setText(R.id.tv_item_order_accept_status, R.string.ly_orderlist_fuwuzhong);
                        helper.getView(R.id.iv_item_order_accept_time).setVisibility(View.INVISIBLE);
                        helper.setTextColor(R.id.tv_item_order_accept_status, mContext
                                .getResources().getColor(R.color.ly_four_big_button));
                        break;
                    // Any status not listed above lands here and gets
                    // R.string.ly_orderlist_daifuwu.
                    default:
                        helper.setText(R.id.tv_item_order_wait_money, order
                                .getTotalFee());
                        helper.setText(R.id.tv_item_order_accept_status, R.string.ly_orderlist_daifuwu);
                        helper.getView(R.id.iv_item_order_accept_time).setVisibility(View.INVISIBLE);
                        helper.setTextColor(R.id.tv_item_order_accept_status, mContext
                                .getResources().getColor(R.color.ly_huise));
                        break;
                }

                // Both address fields are written for every product, even when their block is
                // hidden, and tv_item_order_wait_bao also gets the departure address.
                helper.setText(R.id.tv_item_order_wait_start, order.getDepartAddress());

                helper.setText(R.id.tv_item_order_wait_end, order.getArriveAddress());
                helper.setText(R.id.tv_item_order_wait_bao, order.getDepartAddress());
                // The expected start date goes through TimeUtils.formatMonthDayTime, and the car
                // type name fills tv_item_order_wait_data.
                helper.setText(R.id.tv_item_order_wait_nian, TimeUtils.formatMonthDayTime(order
                        .getExpectStartDate()));
                helper.setText(R.id.tv_item_order_wait_data, order.getCarTypeName());
                break;
            case 3:
                // Product id 1 highlights the left tab with ly_four_big_button and sets the right
                // tab to ly_heise, and 2 does the reverse. Any other id leaves both colours as the
                // recycled holder last had them.
                if (order.getProductId() == 1) {
                    Log.e("convert", "1sjaiodsjaiodjsoa");
                    helper.setTextColor(R.id.tv_fragment_accept_four_left, mContext
                            .getResources().getColor(R.color.ly_four_big_button));
                    helper.setTextColor(R.id.tv_fragment_accept_four_right, mContext
                            .getResources().getColor(R.color.ly_heise));
                } else if (order.getProductId() == 2) {
                    helper.setTextColor(R.id.tv_fragment_accept_four_left, mContext
                            .getResources().getColor(R.color.ly_heise));
                    helper.setTextColor(R.id.tv_fragment_accept_four_right, mContext
                            .getResources().getColor(R.color.ly_four_big_button));
                    Log.e("convert", "2sjaiodsjaiodjsoa");
                }
                Log.e("convert", "3sjaiodsjaiodjsoa");
                // As in the header, these registrations let the adapter's child click listener
                // tell the left tab from the right.
                helper.addOnClickListener(R.id.tv_fragment_accept_four_left);
                helper.addOnClickListener(R.id.tv_fragment_accept_four_right);
                break;
            default:
                break;
        }
    }


    /**
     * Read by the type 2 branch of convert. It starts at 0, which matches no case there.
     */
    private int style;

    /**
     * Does not refresh the list itself, so rows already bound keep the old style until they are
     * bound again.
     */
    public void setStyle(int style) {
        this.style = style;
    }
}
