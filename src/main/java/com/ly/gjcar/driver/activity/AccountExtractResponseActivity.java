/*
 * Shows the outcome of a withdrawal request, using only values passed in the launching Intent.
 * onCreate copies the result code, message, account type, account number, amount and owner into
 * fields before calling initViews. initViews uses those fields to pick the success or failure icon
 * and to fill one of two detail panels. The confirm button, the title back area and the hardware
 * back key all start AccountActivity and finish this screen. The title's right-hand text opens
 * RecordTwoActivity and keeps this screen on the back stack.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

public class AccountExtractResponseActivity extends LocationBaseActivity implements View.OnClickListener {

    private LinearLayout ll_account_extract_response_guowai, ll_account_extract_response;
    private TextView tv_account_extract_response_name, tv_account_extract_response_name_bu, tv_account_extract_response_accountNo, tv_account_extract_response_accountNo_bu, tv_account_extract_response_accountNoMoney;

    private TextView tv_account_extract_response_guowai_name, tv_account_extract_response_guowai_num, tv_account_extract_response_guowai_money;

    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    private TextView tv_account_extract_response_yes;

    private TextView tv_account_extract_response_message;
    private TextView tv_account_extract_response_status;
    private ImageView iv_account_extract_response_status;

    /**
     * Only 200 counts as success. The Intent default of 100 means a missing "code" extra shows the
     * failure state.
     */
    private int resultCode;
    private String message;
    /**
     * Types 0 and 1 fill the domestic panel with different labels, and type 2 fills the overseas
     * panel. Any other value fills neither panel, leaving both as the layout defines them.
     */
    private int accountType;
    private String accountNo;
    /**
     * Read from the "accountNoMoney" extra. Types 0 and 1 show it with a yuan sign in front; type
     * 2 shows it as it is.
     */
    private String accountMoney;
    private String accountOwner;
    private TextView tv_title_right;


    /**
     * Must run after the extras have been read, because the status and panel choices below are
     * made once from those fields and are never refreshed.
     */
    protected void initViews() {
        ll_account_extract_response_guowai = (LinearLayout) findViewById(R.id.ll_account_extract_response_guowai);
        ll_account_extract_response = (LinearLayout) findViewById(R.id.ll_account_extract_response);

        tv_account_extract_response_name = (TextView) findViewById(R.id.tv_account_extract_response_name);
        tv_account_extract_response_name_bu = (TextView) findViewById(R.id.tv_account_extract_response_name_bu);
        tv_account_extract_response_accountNo = (TextView) findViewById(R.id.tv_account_extract_response_accountNo);
        tv_account_extract_response_accountNo_bu = (TextView) findViewById(R.id.tv_account_extract_response_accountNo_bu);
        tv_account_extract_response_accountNoMoney = (TextView) findViewById(R.id.tv_account_extract_response_accountNoMoney);

        tv_account_extract_response_guowai_name = (TextView) findViewById(R.id.tv_account_extract_response_guowai_name);
        tv_account_extract_response_guowai_num = (TextView) findViewById(R.id.tv_account_extract_response_guowai_num);
        tv_account_extract_response_guowai_money = (TextView) findViewById(R.id.tv_account_extract_response_guowai_money);

        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("提现");
        tv_account_extract_response_yes = (TextView) findViewById(R.id.tv_account_extract_response_yes);
        tv_account_extract_response_message = (TextView) findViewById(R.id.tv_account_extract_response_message);
        tv_account_extract_response_status = (TextView) findViewById(R.id.tv_account_extract_response_status);
        tv_account_extract_response_yes.setOnClickListener(this);
        iv_account_extract_response_status = (ImageView) findViewById(R.id.iv_account_extract_response_status);

        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText("提现记录");
        tv_title_right.setOnClickListener(this);

        // For example, code 200 gives the "yes" drawable and the success text, while 500 or a
        // missing code gives the "no" drawable and the failure text.
        if (resultCode == 200) {
            iv_account_extract_response_status.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_yes));
            tv_account_extract_response_status.setText("申请提现成功");
        } else {
            iv_account_extract_response_status.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_no));
            tv_account_extract_response_status.setText("申请提现失败");
        }
        tv_account_extract_response_message.setText(message);

        // Only the panel for the matching type is made visible here; the other panel keeps
        // whatever visibility the layout gives it.
        switch (accountType) {
            case 0:
                ll_account_extract_response.setVisibility(View.VISIBLE);
                tv_account_extract_response_name.setText("支付宝所有人");
                tv_account_extract_response_accountNo.setText("提现账户");
                tv_account_extract_response_name_bu.setText(accountOwner);
                tv_account_extract_response_accountNo_bu.setText(accountNo);
                tv_account_extract_response_accountNoMoney.setText("¥" + accountMoney);
                break;
            case 1:
                ll_account_extract_response.setVisibility(View.VISIBLE);
                tv_account_extract_response_name.setText("收款人");
                tv_account_extract_response_accountNo.setText("银行卡号");
                tv_account_extract_response_name_bu.setText(accountOwner);
                tv_account_extract_response_accountNo_bu.setText(accountNo);
                tv_account_extract_response_accountNoMoney.setText("¥" + accountMoney);
                break;
            case 2:
                ll_account_extract_response_guowai.setVisibility(View.VISIBLE);
                tv_account_extract_response_guowai_name.setText(accountOwner);
                tv_account_extract_response_guowai_num.setText(accountNo);
                // Unlike the domestic panel, the overseas amount gets no currency sign.
                tv_account_extract_response_guowai_money.setText(accountMoney);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_account_extract_response_yes:
                // Returns to the account screen as a new start and closes this one, the same as
                // the title back area and the back key do.
                startActivity(new Intent(AccountExtractResponseActivity.this, AccountActivity.class));
                finish();
                break;
            case R.id.rl_title_black:
                startActivity(new Intent(AccountExtractResponseActivity.this, AccountActivity.class));
                finish();
                break;
            case R.id.tv_title_right:
                // No finish here, so pressing back on the record list returns to this result
                // screen.
                startActivity(new Intent(AccountExtractResponseActivity.this, RecordTwoActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_extract_response_activity);


        // These fields must be set before initViews, which renders entirely from them.
        resultCode = getIntent().getIntExtra("code", 100);
        message = getIntent().getStringExtra("message");
        // With no "accountType" extra the default of 0 applies, so the first set of domestic
        // labels is shown.
        accountType = getIntent().getIntExtra("accountType", 0);//0支付宝 1银行 2国外
        accountNo = getIntent().getStringExtra("accountNo");
        accountMoney = getIntent().getStringExtra("accountNoMoney");
        accountOwner = getIntent().getStringExtra("accountOwner");
        initViews();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and replaced with a jump to AccountActivity.
        // Every other key goes to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(AccountExtractResponseActivity.this, AccountActivity.class);
            startActivity(intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
