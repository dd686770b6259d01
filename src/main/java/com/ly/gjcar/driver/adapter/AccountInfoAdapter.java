/*
 * Binds each AccountInfoBean to one list row through BaseQuickAdapter, showing its amount message,
 * creation time and amount, and colouring the amount by its sign.
 */
package com.ly.gjcar.driver.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.AccountInfoBean;

import java.util.List;

public class AccountInfoAdapter extends BaseQuickAdapter<AccountInfoBean, BaseViewHolder> {


    public AccountInfoAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountInfoBean item) {
        helper.setText(R.id.tv_item_account_info_name, item.getAmountMsg());
        helper.setText(R.id.tv_item_account_info_time, item.getCreateTime());
        helper.setText(R.id.tv_item_account_info_money, item.getAmount());
        // Any "-" anywhere in the amount string picks hongse, so "-20.00" is drawn in hongse and
        // "20.00" in ly_heise. Both branches set a colour, so a recycled row never keeps the
        // colour of the row it showed before.
        if(item.getAmount().contains("-")){
            helper.setTextColor(R.id.tv_item_account_info_money, mContext.getResources().getColor(R.color.hongse));
        }else{
            helper.setTextColor(R.id.tv_item_account_info_money, mContext.getResources().getColor(R.color.ly_heise));
        }
    }
}
