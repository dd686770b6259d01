/*
 * Lets a driver withdraw a cash amount to one of three account kinds (Alipay, a domestic bank, an
 * overseas bank), chosen by tab. onCreate reads the amount and stored phone, builds the views
 * through initViews, then starts loadCashInfo, which fills three text buffers of notes, one per
 * account kind. Tab clicks set the shared accountType field. That field later decides which inputs
 * onClick validates and which fields submitWithdrawal sends. A withdrawal is sent only after the
 * user confirms an AskDialog, and a successful reply opens the result screen with the response
 * code, message and account details.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.dialog.BankDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click from the tabs, clear icons, submit label, bank picker and back button goes through
 * the single onClick below, dispatched by view id.
 */
public class AccountExtractActivity extends LocationBaseActivity implements View.OnClickListener {

	private RelativeLayout titleBackLayout;
	private TextView titleText, moneyText, submitText, cashInfoText, nameText;
	private ImageView clearAliAccountButton, clearAliOwnerButton;
	/**
	 * cashAmount comes from the launching intent's "cashAmount" extra and is shown and forwarded
	 * unchanged. phone prefixes the preference key that remembers the Alipay account.
	 */
	private String cashAmount, phone;
	private EditText aliAccountInput, aliOwnerInput;

	private RelativeLayout aliTab, domesticTab, overseasTab;
	private LinearLayout aliContainer, domesticContainer, overseasContainer;
	/**
	 * Selected account kind: 0 is Alipay, 1 is a domestic bank and 2 is an overseas bank. It
	 * starts at 0 to match the Alipay tab that initViews marks as selected.
	 */
	private int accountType = 0;
	private TextView aliText1, aliText2, aliText3, domesticText1, domesticText2, domesticText3, overseasText1, overseasText2, overseasText3;
	private EditText domesticAccountOwner, domesticAccountNo, domesticBranchName;
	private TextView domesticBankName;
	private EditText overseasAccountOwner, overseasAccountNo, overseasBankName, overseasBankAddress, overseasCountryName, overseasSwiftCode;
	/**
	 * Notes text for each account kind, filled by loadCashInfo and swapped into cashInfoText on
	 * tab clicks. The buffers are only ever appended to and never cleared.
	 */
	private StringBuffer aliInfo = new StringBuffer();
	private StringBuffer domesticInfo = new StringBuffer();
	private StringBuffer overseasInfo = new StringBuffer();
	private RelativeLayout bankButton;

	/**
	 * Fetches the withdrawal notes with client credentials rather than the driver token and fills
	 * the three buffers with one line per array entry. Only the Alipay text is displayed when the
	 * request finishes, because that tab is selected at start; the other buffers are read when
	 * their tabs are clicked.
	 */
	private void loadCashInfo() {
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Each of the three arrays is optional. A missing key skips its loop and leaves
				// that buffer empty, so that tab shows a blank notes area.
				JSONObject data = jsonObject.optJSONObject("data");

				// each entry is shown without its first two characters
				if (data.optJSONArray("alipayInfos") != null) {
					for (int i = 0; i < data.optJSONArray("alipayInfos").length(); i++) {
						try {
							// For example, an entry "1.Limit" is appended as "Limit" followed by a
							// newline.
							aliInfo.append(data.optJSONArray("alipayInfos").get(i).toString().substring(2,
									data.optJSONArray("alipayInfos").get(i).toString().length()));
							aliInfo.append("\n");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (data.optJSONArray("domesticInfos") != null) {
					for (int i = 0; i < data.optJSONArray("domesticInfos").length(); i++) {
						try {
							domesticInfo.append(data.optJSONArray("domesticInfos").get(i).toString().substring(2,
									data.optJSONArray("domesticInfos").get(i).toString().length()));
							domesticInfo.append("\n");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (data.optJSONArray("interInfos") != null) {
					for (int i = 0; i < data.optJSONArray("interInfos").length(); i++) {
						try {
							overseasInfo.append(data.optJSONArray("interInfos").get(i).toString().substring(2,
									data.optJSONArray("interInfos").get(i).toString().length()));
							overseasInfo.append("\n");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				cashInfoText.setText(aliInfo.toString());
			}

			@Override
			public void onError() {
			}
		};
		baseApiRequest.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/config/cashInfo");
		baseApiRequest.addClientCredentials();
		baseApiRequest.execute(AccountExtractActivity.this, true);
	}

	/**
	 * Sends the withdrawal for the currently selected account kind. It is called only from the
	 * confirm dialog's listener, after onClick has checked that the required fields for that kind
	 * are filled.
	 */
	private void submitWithdrawal() {
		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Stores whatever is in the Alipay account field under "<phone>_bao", whichever
				// tab was used. initViews reads this key back to prefill that field next time.
				getConfigPrefs().edit().putString(phone + "_bao", aliAccountInput.getText().toString()).commit();
				Intent intent = new Intent(AccountExtractActivity.this, AccountExtractResponseActivity.class);
				intent.putExtra("code", jsonObject.optInt("code"));
				intent.putExtra("message", jsonObject.optString("message"));
				// The result screen gets the owner and number from the same inputs that were sent.
				// They are chosen by accountType as it stands when the response arrives.
				switch (accountType) {
					case 0:
						intent.putExtra("accountOwner", aliOwnerInput.getText().toString());
						intent.putExtra("accountNo", aliAccountInput.getText().toString());
						break;
					case 1:
						intent.putExtra("accountOwner", domesticAccountOwner.getText().toString());
						intent.putExtra("accountNo", domesticAccountNo.getText().toString());
						break;
					case 2:
						intent.putExtra("accountOwner", overseasAccountOwner.getText().toString());
						intent.putExtra("accountNo", overseasAccountNo.getText().toString());
						break;
				}
				// The amount is passed on as the original string from the launching intent and is
				// not re-read from the response.
				intent.putExtra("accountNoMoney", cashAmount);
				intent.putExtra("accountType", accountType);
				startActivity(intent);
			}

			@Override
			public void onError() {
				ToastUtils.show(AccountExtractActivity.this, "网络连接失败，请检查网络");
			}
		};
		request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/withdrawals");
		// Unlike loadCashInfo, this call is authorised with the saved driver token, falling back
		// to an empty string when none is stored.
		request.setAuthToken(getConfigPrefs().getString("token", ""));
		// Each account kind sends its own set of fields: two for Alipay, four for domestic and six
		// for overseas. accountType is added after the switch for every kind.
		switch (accountType) {
			case 0:
				request.addHeader("accountNo", aliAccountInput.getText().toString());
				request.addHeader("accountOwner", aliOwnerInput.getText().toString());
				break;
			case 1:
				request.addHeader("accountNo", domesticAccountNo.getText().toString());
				request.addHeader("accountOwner", domesticAccountOwner.getText().toString());
				request.addHeader("branchName", domesticBranchName.getText().toString());
				request.addHeader("bankName", domesticBankName.getText().toString());
				break;
			case 2:
				request.addHeader("accountNo", overseasAccountNo.getText().toString());
				request.addHeader("accountOwner", overseasAccountOwner.getText().toString());
				request.addHeader("bankName", overseasBankName.getText().toString());
				request.addHeader("bankAddress", overseasBankAddress.getText().toString());
				request.addHeader("countryName", overseasCountryName.getText().toString());
				request.addHeader("swiftCode", overseasSwiftCode.getText().toString());
				break;
		}
		// accountType is sent as its decimal text, so 2 becomes "2".
		request.addHeader("accountType", accountType + "");
		// Both flags are set before execute so they apply to this request. The response code is
		// not judged here; it is forwarded in the intent for the result screen.
		request.setShowErrorToast(false);
		request.setDeliverEveryCode(true);
		request.execute(this, true);
	}

	/**
	 * The order matters. The amount and phone must be read before initViews, which displays the
	 * amount and builds the "<phone>_bao" key. The views must also exist before loadCashInfo's
	 * callback writes into cashInfoText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_extract_activity);
		cashAmount = this.getIntent().getStringExtra("cashAmount");
		phone = getConfigPrefs().getString("cellphone", "");
		initViews();
		loadCashInfo();
	}

	/**
	 * Hides all three form panels; each tab handler then shows only its own panel.
	 */
	private void hideAccountPanels() {
		overseasContainer.setVisibility(View.GONE);
		domesticContainer.setVisibility(View.GONE);
		aliContainer.setVisibility(View.GONE);
	}

	/**
	 * Resets every tab's three labels to the unselected colour. Tab handlers call this before
	 * painting their own labels white; reversing that order would overwrite the highlight.
	 */
	private void resetTabTextColors() {
		overseasText1.setTextColor(getResources().getColor(R.color.ly_four_zi));
		overseasText2.setTextColor(getResources().getColor(R.color.ly_four_zi));
		overseasText3.setTextColor(getResources().getColor(R.color.ly_four_zi));
		domesticText1.setTextColor(getResources().getColor(R.color.ly_four_zi));
		domesticText2.setTextColor(getResources().getColor(R.color.ly_four_zi));
		domesticText3.setTextColor(getResources().getColor(R.color.ly_four_zi));
		aliText1.setTextColor(getResources().getColor(R.color.ly_four_zi));
		aliText2.setTextColor(getResources().getColor(R.color.ly_four_zi));
		aliText3.setTextColor(getResources().getColor(R.color.ly_four_zi));
	}

	/**
	 * Finds every view and registers this activity as the click listener for the tabs, bank
	 * picker, clear icons, submit label and back button. It leaves the screen in its starting
	 * state: the Alipay tab selected with white labels, matching accountType 0, and the Alipay
	 * account prefilled from preferences.
	 */
	protected void initViews() {
		overseasSwiftCode = (EditText) findViewById(R.id.et_account_extract_overseas_swift);
		bankButton = (RelativeLayout) findViewById(R.id.rl_account_extract_bank);
		bankButton.setOnClickListener(this);
		domesticAccountOwner = (EditText) findViewById(R.id.et_account_extract_domestic_accountOwner);
		domesticAccountNo = (EditText) findViewById(R.id.et_account_extract_domestic_accountNo);
		domesticBranchName = (EditText) findViewById(R.id.et_account_extract_domestic_branchName);
		domesticBankName = (TextView) findViewById(R.id.tv_account_extract_domestic_bankName);
		overseasAccountOwner = (EditText) findViewById(R.id.et_account_extract_overseas_accountOwner);
		overseasAccountNo = (EditText) findViewById(R.id.et_account_extract_overseas_accountNo);
		overseasBankName = (EditText) findViewById(R.id.et_account_extract_overseas_bankName);
		overseasBankAddress = (EditText) findViewById(R.id.et_account_extract_overseas_bankAddress);
		overseasCountryName = (EditText) findViewById(R.id.et_account_extract_overseas_countryName);
		aliTab = (RelativeLayout) findViewById(R.id.rl_account_extract_ali);
		aliTab.setOnClickListener(this);
		// This only sets the selected flag. initViews does not change panel visibility, so the
		// starting panel is whatever the layout declares.
		aliTab.setSelected(true);
		domesticTab = (RelativeLayout) findViewById(R.id.rl_account_extract_domestic);
		domesticTab.setOnClickListener(this);
		overseasTab = (RelativeLayout) findViewById(R.id.rl_account_extract_overseas);
		overseasTab.setOnClickListener(this);
		aliContainer = (LinearLayout) findViewById(R.id.ll_account_extract_ali);
		domesticContainer = (LinearLayout) findViewById(R.id.ll_account_extract_domestic);
		overseasContainer = (LinearLayout) findViewById(R.id.ll_account_extract_overseas);
		aliText1 = (TextView) findViewById(R.id.tv_account_extract_ali_1);
		aliText2 = (TextView) findViewById(R.id.tv_account_extract_ali_2);
		aliText3 = (TextView) findViewById(R.id.tv_account_extract_ali_3);
		domesticText1 = (TextView) findViewById(R.id.tv_account_extract_domestic_1);
		domesticText2 = (TextView) findViewById(R.id.tv_account_extract_domestic_2);
		domesticText3 = (TextView) findViewById(R.id.tv_account_extract_domestic_3);
		overseasText1 = (TextView) findViewById(R.id.tv_account_extract_overseas_1);
		overseasText2 = (TextView) findViewById(R.id.tv_account_extract_overseas_2);
		overseasText3 = (TextView) findViewById(R.id.tv_account_extract_overseas_3);
		aliText1.setTextColor(getResources().getColor(R.color.white));
		aliText2.setTextColor(getResources().getColor(R.color.white));
		aliText3.setTextColor(getResources().getColor(R.color.white));

		titleBackLayout = (RelativeLayout) this.findViewById(R.id.rl_title_black);
		titleBackLayout.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.tv_title_content);
		titleText.setText("提现");
		moneyText = (TextView) this.findViewById(R.id.tv_account_extract_money);
		nameText = (TextView) this.findViewById(R.id.tv_account_extract_name);
		submitText = (TextView) this.findViewById(R.id.tv_account_extract_up);
		cashInfoText = (TextView) this.findViewById(R.id.tv_account_extract_cashInfo);
		clearAliAccountButton = (ImageView) this.findViewById(R.id.iv_account_extract_delete);
		clearAliAccountButton.setOnClickListener(this);
		submitText.setOnClickListener(this);
		aliAccountInput = (EditText) this.findViewById(R.id.et_account_extract_zhifu);
		// Both text watchers have empty callbacks, so typing has no effect beyond changing the
		// text itself.
		aliAccountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearAliOwnerButton = (ImageView) this.findViewById(R.id.iv_account_extract_delete_2);
		clearAliOwnerButton.setOnClickListener(this);
		aliOwnerInput = (EditText) this.findViewById(R.id.et_account_extract_zhifu_person);
		aliOwnerInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The label shows the raw amount string with a currency suffix appended.
		moneyText.setText(cashAmount + "元");
		nameText.setText(getConfigPrefs().getString("name", ""));
		// Prefills the Alipay account saved by the last successful withdrawal for this phone, or
		// leaves the field empty if none was saved.
		aliAccountInput.setText(getConfigPrefs().getString(phone + "_bao", ""));
	}

	/**
	 * The submit branch checks the selected kind's fields in order, stops at the first empty one
	 * with a toast, then asks for confirmation. Each tab branch updates accountType, the notes
	 * text, panel visibility and label colours together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_black:
				finish();
				break;
			case R.id.iv_account_extract_delete:
				// Hides the clear icon as well as emptying the Alipay account field.
				clearAliAccountButton.setVisibility(View.INVISIBLE);
				aliAccountInput.setText("");
				break;
			case R.id.iv_account_extract_delete_2:
				clearAliOwnerButton.setVisibility(View.INVISIBLE);
				aliOwnerInput.setText("");
				break;
			case R.id.tv_account_extract_up:
				// Each kind's branch either returns early on a missing field or assigns the
				// dialog, so the code after this switch has a dialog for kinds 0 to 2.
				AskDialog dialog = null;
				switch (accountType) {
					case 0:
						// A field counts as filled whenever its text is not exactly empty, so
						// whitespace-only input passes.
						if (aliAccountInput.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入支付宝账号!");
							return;
						}
						if (aliOwnerInput.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入支付宝所有人!");
							return;
						}
						dialog = new AskDialog(this);
						dialog.setTitle("确认提现，提现账户为支付宝账号" + aliAccountInput.getText().toString() + "?");
						break;
					case 1:
						if (domesticAccountOwner.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入账户名称");
							return;
						}
						if (domesticAccountNo.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入收款账号");
							return;
						}
						// The bank label is compared against the literal prompt string, so a label
						// still holding that prompt counts as no bank picked. onBankSelected
						// replaces the prompt with the chosen name.
						if (domesticBankName.getText().toString().equals("请选择开户行")) {
							ToastUtils.show(this, "请选择开户行");
							return;
						}
						if (domesticBranchName.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入分行支行名称");
							return;
						}
						// For bank accounts, if the holder name differs from the registered name
						// stored under "name", a risk warning replaces the confirmation.
						// Confirming either dialog submits the withdrawal. The Alipay branch has
						// no such check.
						if (!getConfigPrefs().getString("name", "").equals(domesticAccountOwner.getText().toString())) {
							dialog = new AskDialog(AccountExtractActivity.this);
							dialog.setTitle("收款人和司导注册信息不一致，示例出行会按照您输入的信息打款，由此产生的一切风险将由您本人承担。");
							break;
						}
						dialog = new AskDialog(this);
						dialog.setTitle("确认提现，提现账户为" + domesticAccountNo.getText().toString() + "?");
						break;
					case 2:
						if (overseasAccountOwner.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入账户名称");
							return;
						}
						if (overseasAccountNo.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入收款账号");
							return;
						}
						if (overseasBankName.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入开户行名称");
							return;
						}
						if (overseasBankAddress.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入收款银行地址");
							return;
						}
						if (overseasCountryName.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入收款国家");
							return;
						}
						if (overseasSwiftCode.getText().toString().equals("")) {
							ToastUtils.show(this, "请输入银行国际代码");
							return;
						}
						if (!getConfigPrefs().getString("name", "").equals(overseasAccountOwner.getText().toString())) {
							dialog = new AskDialog(AccountExtractActivity.this);
							dialog.setTitle("收款人和司导注册信息不一致，示例出行会按照您输入的信息打款，由此产生的一切风险将由您本人承担。");
							break;
						}
						dialog = new AskDialog(this);
						dialog.setTitle("确认提现，提现账户为" + overseasAccountNo.getText().toString() + "?");
						break;
				}
				// Both buttons are set on whichever dialog the switch built. Only a result of 1
				// submits; any other result sends nothing.
				dialog.setLeftText("取消");
				dialog.setRightText("确定");
				dialog.setOnResultListener(new AskDialog.OnResultListener() {
					@Override
					public void onResult(int result) {
						if (result == 1) {
							submitWithdrawal();
						}
					}
				});
				dialog.show();
				break;
			// Switching tabs does not clear the other kinds' inputs, so returning to a tab shows
			// what was typed there before.
			case R.id.rl_account_extract_ali:
				cashInfoText.setText(aliInfo.toString());
				accountType = 0;
				aliTab.setSelected(true);
				domesticTab.setSelected(false);
				overseasTab.setSelected(false);
				resetTabTextColors();
				hideAccountPanels();
				aliContainer.setVisibility(View.VISIBLE);
				aliText1.setTextColor(getResources().getColor(R.color.white));
				aliText2.setTextColor(getResources().getColor(R.color.white));
				aliText3.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.rl_account_extract_domestic:
				cashInfoText.setText(domesticInfo.toString());
				accountType = 1;
				domesticTab.setSelected(true);
				aliTab.setSelected(false);
				overseasTab.setSelected(false);
				resetTabTextColors();
				hideAccountPanels();
				domesticContainer.setVisibility(View.VISIBLE);
				domesticText1.setTextColor(getResources().getColor(R.color.white));
				domesticText2.setTextColor(getResources().getColor(R.color.white));
				domesticText3.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.rl_account_extract_overseas:
				cashInfoText.setText(overseasInfo.toString());
				accountType = 2;
				overseasTab.setSelected(true);
				aliTab.setSelected(false);
				domesticTab.setSelected(false);
				resetTabTextColors();
				hideAccountPanels();
				overseasContainer.setVisibility(View.VISIBLE);
				overseasText1.setTextColor(getResources().getColor(R.color.white));
				overseasText2.setTextColor(getResources().getColor(R.color.white));
				overseasText3.setTextColor(getResources().getColor(R.color.white));
				break;
			// Opens the bank list. The chosen bank fills the domestic bank label, which submit
			// then checks and sends as bankName.
			case R.id.rl_account_extract_bank:
				BankDialog bankDialog = new BankDialog(AccountExtractActivity.this);
				bankDialog.setOnBankSelectedListener(new BankDialog.OnBankSelectedListener() {
					@Override
					public void onBankSelected(String bank) {
						// The label is recoloured to dark grey once a bank is picked.
						domesticBankName.setTextColor(Color.parseColor("#666666"));
						domesticBankName.setText(bank);
					}
				});
				bankDialog.show();
				break;
		}
	}
}
