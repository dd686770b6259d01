/*
 * Drives the account screens end to end under Robolectric against DriverApiServer. Each test logs
 * the seed driver in, builds the activities and pumps the main looper until their HTTP replies
 * have landed. It then compares the shown texts, colours and started intents with the server's
 * seed data. A withdrawal moves from the account screen to AccountExtractActivity, then through an
 * AskDialog confirmation to AccountExtractResponseActivity. Each screen is built from the intent
 * the previous one started. Some tests read the outcome back from the server through call(). The
 * helpers here find views, dialogs and ledger pages; waiting, settling and login come from
 * AppTestBase.
 */
package com.ly.gjcar.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ly.gjcar.driver.activity.AccountActivity;
import com.ly.gjcar.driver.activity.AccountExtractActivity;
import com.ly.gjcar.driver.activity.AccountExtractResponseActivity;
import com.ly.gjcar.driver.activity.BankActivity;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.activity.RecordActivity;
import com.ly.gjcar.driver.activity.RecordTwoActivity;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.dialog.BankDialog;
import com.ly.gjcar.driver.view.AnimatedExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.DriverApiServer;

/**
 * The account with its two ledgers, the withdrawal, its result and the records.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * These are the domestic bank form fields in the order the tests fill them. Index 0 is the
     * payee name, which the risk-warning test varies.
     */
    private static final int[] DOMESTIC = {R.id.et_account_extract_domestic_accountOwner,
            R.id.et_account_extract_domestic_accountNo, R.id.et_account_extract_domestic_branchName};
    /**
     * These are the overseas form fields in the order the app is expected to check them; the
     * empty-field test relies on that order. Index 0 is the payee name.
     */
    private static final int[] OVERSEAS = {R.id.et_account_extract_overseas_accountOwner,
            R.id.et_account_extract_overseas_accountNo, R.id.et_account_extract_overseas_bankName,
            R.id.et_account_extract_overseas_bankAddress, R.id.et_account_extract_overseas_countryName,
            R.id.et_account_extract_overseas_swift};

    private static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Non-empty text serves as the sign that the screen's first reply has been applied.
     */
    private void waitForText(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, id).length() > 0;
            }
        });
    }

    /** The dialog of this type that shows now, if any. */
    private static Dialog showing(Class<? extends Dialog> type) {
        // ShadowDialog keeps every dialog shown so far, including dismissed ones.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The scan runs from newest to oldest, so a later dialog of the same type wins over an
        // earlier one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // isShowing filters out dialogs that were dismissed but are still in the shadow's
            // list. A dismissed dialog therefore reads as null.
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private AccountActivity openAccount() throws Exception {
        // setup() takes the activity through create, start and resume, which sends its first
        // requests.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The cash amount is waited for first. awaitReplies then lets the ledger pages' requests
        // finish as well.
        waitForText(account, R.id.tv_account_cashAmount);
        awaitReplies();
        return account;
    }

    /** The ledger page of the given status, once its first page is in. */
    private RecyclerView ledger(AccountActivity account, int status) throws Exception {
        // The ledgers are fragments told apart by their "status" argument. The tests use 1 for the
        // cash ledger and 0 for the frozen one. If no fragment matches, null is returned.
        for (Fragment fragment : account.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("status") == status) {
                final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_more_account);
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // An adapter alone is not enough; the first page must hold at least one
                        // item before the list is returned.
                        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                    }
                });
                return list;
            }
        }
        return null;
    }

    /** The row at that position, scrolled into view; showing the last row asks for the next page. */
    private static View row(RecyclerView list, int position) {
        // The main looper has to idle after the scroll so the row is laid out. Until then there is
        // no view holder for that position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AccountExtractActivity openWithdrawal(int tab) throws Exception {
        // The cashAmount extra is fixed at the seed balance, 1280.50, which the result screens
        // echo back.
        Intent intent = new Intent().putExtra("cashAmount", "1280.50");
        AccountExtractActivity extract = Robolectric.buildActivity(AccountExtractActivity.class, intent).setup().get();
        // The notes are waited for before the tab click, so switching tabs redraws notes that have
        // already arrived.
        waitForText(extract, R.id.tv_account_extract_cashInfo);
        extract.findViewById(tab).performClick();
        return extract;
    }

    private void submit(AccountExtractActivity extract) {
        extract.findViewById(R.id.tv_account_extract_up).performClick();
    }

    private Intent confirm(AccountExtractActivity extract) throws Exception {
        // This needs an AskDialog on screen, which only a submit that passes validation opens. The
        // right-hand button confirms.
        showing(AskDialog.class).findViewById(R.id.tv_dialog_ask_right).performClick();
        // The confirm sends the request, and the started intent then carries the result for
        // AccountExtractResponseActivity.
        return nextStarted(extract);
    }

    @Test
    public void accountShowsTheServersAmountsBothLedgersAndOpensAnOrderEntry() throws Exception {
        logIn();
        AccountActivity account = openAccount();
        // The total equals cash plus frozen: 1280.50 + 900.00 = 2180.50.
        assertEquals("2180.50", text(account, R.id.tv_account_totalAmount));
        assertEquals("1280.50", text(account, R.id.tv_account_cashAmount));
        assertEquals("900.00", text(account, R.id.tv_account_freezingAmount));
        assertEquals("每周一开放提现，提现后3个工作日内到账。", text(account, R.id.tv_account_cashMsg));
        assertTrue(account.findViewById(R.id.tv_account_up).isEnabled());

        RecyclerView cash = ledger(account, 1);
        // The first cash page holds ten entries. The paging test relies on this when it scrolls to
        // row 9.
        assertEquals(10, cash.getAdapter().getItemCount());
        assertEquals(Arrays.asList("订单收入", "2024-05-03 11:05", "+450.00"), visibleTexts(row(cash, 0)));
        RecyclerView frozen = ledger(account, 0);
        assertEquals(Arrays.asList("订单收入", "2024-05-06 18:20", "+900.00"), visibleTexts(row(frozen, 0)));

        // Row 4 is expected to start nothing, so not every ledger row opens an order.
        row(cash, 4).performClick();
        assertNull(shadowOf(account).getNextStartedActivity());
        row(cash, 0).performClick();
        // The row-0 entry opens order 1004 with tag 1 in OrderInfoAllActivity.
        Intent order = shadowOf(account).getNextStartedActivity();
        assertEquals(OrderInfoAllActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1004", order.getStringExtra("id"));
        assertEquals(1, order.getIntExtra("tag", 0));
    }

    @Test
    public void withdrawingToADomesticBankFromTheListMovesTheBalanceIntoANewRecord() throws Exception {
        String token = logIn();
        AccountActivity account = openAccount();
        account.findViewById(R.id.tv_account_up).performClick();
        // The withdrawal screen is built from the intent the account's button started, so its
        // cashAmount extra is the app's own.
        AccountExtractActivity extract = Robolectric.buildActivity(AccountExtractActivity.class, nextStarted(account))
                .setup().get();
        waitForText(extract, R.id.tv_account_extract_cashInfo);
        assertEquals("1280.50元", text(extract, R.id.tv_account_extract_money));
        extract.findViewById(R.id.rl_account_extract_domestic).performClick();
        assertEquals("仅支持本人名下的借记卡\n请准确填写开户支行\n预计3个工作日内到账\n",
                text(extract, R.id.tv_account_extract_cashInfo));
        type(extract, R.id.et_account_extract_domestic_accountOwner, "李明");
        type(extract, R.id.et_account_extract_domestic_accountNo, "6222000011112222");
        type(extract, R.id.et_account_extract_domestic_branchName, "上海分行");
        extract.findViewById(R.id.rl_account_extract_bank).performClick();
        // The bank names come from the server, so the test waits for the dialog's adapter before
        // picking the item at index 1.
        final ListView banks = (ListView) showing(BankDialog.class).findViewById(R.id.lv_bank);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banks.getAdapter() != null;
            }
        });
        shadowOf(banks).performItemClick(1);
        // Picking a bank is expected to close the dialog and fill the bank name.
        assertNull(showing(BankDialog.class));
        assertEquals("中国建设银行", text(extract, R.id.tv_account_extract_domestic_bankName));
        submit(extract);
        // The first text of the confirmation names the card number that was typed.
        assertEquals("确认提现，提现账户为6222000011112222?",
                visibleTexts(showing(AskDialog.class).getWindow().getDecorView()).get(0));

        AccountExtractResponseActivity result = Robolectric.buildActivity(AccountExtractResponseActivity.class,
                confirm(extract)).setup().get();
        assertEquals(Arrays.asList("提现", "提现记录", "申请提现成功", "提现申请已提交，预计3个工作日内到账", "收款人", "李明",
                "银行卡号", "6222000011112222", "提现金额", "¥1280.50", "确定"),
                visibleTexts(result.getWindow().getDecorView()));
        // The newest record on the server's cash list is this withdrawal, with the chosen bank and
        // branch.
        JsonObject record = call("api/v1.0/driver/cashList", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("1280.50", record.get("amount").getAsString());
        assertEquals("中国建设银行", record.get("bankName").getAsString());
        assertEquals("上海分行", record.get("branchName").getAsString());

        // The "yes" button leads back to AccountActivity and finishes the result screen.
        result.findViewById(R.id.tv_account_extract_response_yes).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        assertTrue(result.isFinishing());
        // A fresh account screen reads the new balance of 0.00, and its withdraw button is
        // disabled.
        AccountActivity fresh = openAccount();
        assertEquals("0.00", text(fresh, R.id.tv_account_cashAmount));
        assertFalse(fresh.findViewById(R.id.tv_account_up).isEnabled());
    }

    @Test
    public void aFailedWithdrawalShowsTheServersMessageAndTheAccountByTypeAndEveryExitReturns() throws Exception {
        String token = logIn();
        // A direct withdrawal through call() empties the balance first. The app's own attempt then
        // fails with the server's message. Parameters go as headers, as in every call().
        call("api/v1.0/driver/withdrawals", token, "accountType", "0", "accountNo", "a@example.com",
                "accountOwner", "李明");
        AccountExtractActivity alipay = openWithdrawal(R.id.rl_account_extract_ali);
        type(alipay, R.id.et_account_extract_zhifu, "liming@example.com");
        type(alipay, R.id.et_account_extract_zhifu_person, "李明");
        submit(alipay);
        // The failure intent is kept so the exit checks below can rebuild the same result screen.
        Intent failed = confirm(alipay);
        AccountExtractResponseActivity result = Robolectric.buildActivity(AccountExtractResponseActivity.class,
                failed).setup().get();
        assertEquals(Arrays.asList("提现", "提现记录", "申请提现失败", "暂无可提现金额", "支付宝所有人", "李明", "提现账户",
                "liming@example.com", "提现金额", "¥1280.50", "确定"), visibleTexts(result.getWindow().getDecorView()));
        // the Alipay account is offered again next time
        assertEquals("liming@example.com", text(openWithdrawal(R.id.rl_account_extract_ali), R.id.et_account_extract_zhifu));

        // On the overseas tab, index 0 gets the driver's own name and every other field gets
        // "X-1".
        AccountExtractActivity overseas = openWithdrawal(R.id.rl_account_extract_overseas);
        for (int id : OVERSEAS) {
            type(overseas, id, id == OVERSEAS[0] ? "李明" : "X-1");
        }
        submit(overseas);
        result = Robolectric.buildActivity(AccountExtractResponseActivity.class, confirm(overseas)).setup().get();
        // The overseas result hides the block used by Alipay and domestic results and shows its
        // own name, number and amount fields.
        assertEquals(View.GONE, result.findViewById(R.id.ll_account_extract_response).getVisibility());
        assertEquals(Arrays.asList("李明", "X-1", "1280.50"), Arrays.asList(
                text(result, R.id.tv_account_extract_response_guowai_name),
                text(result, R.id.tv_account_extract_response_guowai_num),
                text(result, R.id.tv_account_extract_response_guowai_money)));

        // Round 0 leaves through the title bar's back area and round 1 through the back key. Both
        // must open AccountActivity and finish.
        for (int exit = 0; exit < 2; exit++) {
            result = Robolectric.buildActivity(AccountExtractResponseActivity.class, failed).setup().get();
            if (exit == 0) {
                result.findViewById(R.id.rl_title_black).performClick();
            } else {
                // onKeyDown must return true, meaning the result screen handles the key itself.
                assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK)));
            }
            assertEquals(AccountActivity.class.getName(), nextStarted(result).getComponent().getClassName());
            assertTrue(result.isFinishing());
        }
    }

    // Rule: a type whose notes the server leaves out shows none; the others still show.
    @Test
    public void cashInfoWithoutBankNotesStillShowsTheAlipayNotes() throws Exception {
        logIn();
        // The cashInfo config is replaced with Alipay notes only, so the bank tabs get no notes
        // from the server.
        DriverApiServer.state().setConfig("cashInfo", JsonParser.parseString("{\"alipayInfos\": [\"1.须已实名认证\"]}"));
        AccountExtractActivity extract = Robolectric.buildActivity(AccountExtractActivity.class,
                new Intent().putExtra("cashAmount", "10.00")).setup().get();
        waitForText(extract, R.id.tv_account_extract_cashInfo);
        // The note arrives as "1.须已实名认证" but is expected without its "1." prefix and with a
        // trailing newline.
        assertEquals("须已实名认证\n", text(extract, R.id.tv_account_extract_cashInfo));
        extract.findViewById(R.id.rl_account_extract_domestic).performClick();
        // The domestic tab then shows an empty text rather than keeping the Alipay notes.
        assertEquals("", text(extract, R.id.tv_account_extract_cashInfo));
    }

    @Test
    public void recordsShowTheServersWithdrawalsWithTheirDetailsOrTheEmptyView() throws Exception {
        logIn();
        RecordTwoActivity records = Robolectric.buildActivity(RecordTwoActivity.class).setup().get();
        final AnimatedExpandableListView list = (AnimatedExpandableListView) records.findViewById(R.id.expandable);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The three seed records each take one group row once loaded.
                return list.getChildCount() == 3;
            }
        });
        assertEquals(Arrays.asList("2024-04-29 10:00", "已申请", "+600.00"), visibleTexts(list.getChildAt(0)));
        // Clicking group 2 expands it, so its detail row appears at child index 3, right after the
        // group.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        assertEquals(Arrays.asList("提现金额", "¥500.00", "提现渠道", "国际银行卡", "提现账户", "0123456789", "开户行",
                "MUFG Bank", "银行地址", "东京都千代田区丸之内2-7-1", "币种", "日元", "收款国家", "日本", "SWIFT代码", "BOTKJPJT",
                "驳回原因", "收款人姓名与实名信息不一致"), visibleTexts(list.getChildAt(3)));

        // A second seed account is logged in directly and its token overwrites the saved one. The
        // next screen then loads that account, which is expected to have no records.
        String token = call("capi/v1.0/oauth/login", null, "cellphone", "86-13900000000", "password", "123456")
                .getAsJsonObject("data").get("token").getAsString();
        config().edit().putString("token", token).commit();
        final RecordTwoActivity none = Robolectric.buildActivity(RecordTwoActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.findViewById(R.id.ll_record_empty).getVisibility() == View.VISIBLE;
            }
        });
        // With no records, the expandable list is GONE and the empty view shows instead.
        assertEquals(View.GONE, none.findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void olderRecordsAndBankScreensShowTheServersLists() throws Exception {
        logIn();
        final RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Both screens are built before waiting, so their requests run side by side.
        final BankActivity banks = Robolectric.buildActivity(BankActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nine texts means three records at three texts each, as the sublist check below
                // shows. Six rows are expected on the bank list.
                return visibleTexts(records.findViewById(R.id.record_ultimate)).size() == 9
                        && ((ListView) banks.findViewById(R.id.lv_bank)).getChildCount() == 6;
            }
        });
        assertEquals(Arrays.asList("2024-04-29 10:00", "已申请", "+600.00"),
                visibleTexts(records.findViewById(R.id.record_ultimate)).subList(0, 3));
        assertEquals("招商银行", visibleTexts(((ListView) banks.findViewById(R.id.lv_bank)).getChildAt(4)).get(0));
    }

    @Test
    public void ledgerPagesAppendUntilAnEmptyOneAndOnlyDebitsAreRed() throws Exception {
        logIn();
        AccountActivity account = openAccount();
        final RecyclerView cash = ledger(account, 1);
        // Red marks debits and black marks credits. Both are read from resources so the check
        // follows the app's colours.
        int red = account.getResources().getColor(R.color.hongse);
        int black = account.getResources().getColor(R.color.ly_heise);
        TextView debit = (TextView) row(cash, 2).findViewById(R.id.tv_item_account_info_money);
        assertEquals("-600.00", debit.getText().toString());
        assertEquals(red, debit.getCurrentTextColor());
        assertEquals(black, ((TextView) row(cash, 1).findViewById(R.id.tv_item_account_info_money)).getCurrentTextColor());

        // Showing row 9, the last of the ten-item first page, asks for the next page.
        row(cash, 9);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cash.getAdapter().getItemCount() == 11;
            }
        });
        // Showing the new last row asks again. The reply is an empty page, so after settling the
        // count must still be 11.
        row(cash, 10);
        settle();
        assertEquals(11, cash.getAdapter().getItemCount());
        assertEquals(Arrays.asList("订单收入", "2024-03-10 21:00", "+3100.00"), visibleTexts(row(cash, 10)));
        assertEquals("-800.00", visibleTexts(row(cash, 6)).get(2));
    }

    @Test
    public void eachAccountTypeToastsItsEmptyFieldsInOrderAndSendsNothing() throws Exception {
        String token = logIn();
        // Each row holds a tab, then the fields in the order the app checks them, then the toast
        // expected while each field is the first one empty. On the domestic tab, the bank picker's
        // text sits between the account number and the branch.
        Object[][] types = {
                {R.id.rl_account_extract_ali, new int[]{R.id.et_account_extract_zhifu, R.id.et_account_extract_zhifu_person},
                        new String[]{"请输入支付宝账号!", "请输入支付宝所有人!"}},
                {R.id.rl_account_extract_domestic, new int[]{DOMESTIC[0], DOMESTIC[1],
                        R.id.tv_account_extract_domestic_bankName, DOMESTIC[2]},
                        new String[]{"请输入账户名称", "请输入收款账号", "请选择开户行", "请输入分行支行名称"}},
                {R.id.rl_account_extract_overseas, OVERSEAS, new String[]{"请输入账户名称", "请输入收款账号", "请输入开户行名称",
                        "请输入收款银行地址", "请输入收款国家", "请输入银行国际代码"}}};
        for (Object[] t : types) {
            AccountExtractActivity extract = openWithdrawal((Integer) t[0]);
            int[] fields = (int[]) t[1];
            // In round i, fields 0 to i−1 are filled, so the toast must name field i and no
            // confirmation may open.
            for (int i = 0; i < fields.length; i++) {
                // The toast record is reset before each submit, so a stale toast cannot satisfy
                // the check.
                ShadowToast.reset();
                submit(extract);
                assertEquals(((String[]) t[2])[i], ShadowToast.getTextOfLatestToast());
                assertNull(showing(AskDialog.class));
                ((TextView) extract.findViewById(fields[i])).setText("李明");
            }
            // Once every field is filled, no toast may appear and a confirmation must open. It is
            // dismissed without sending.
            ShadowToast.reset();
            submit(extract);
            assertNull(ShadowToast.getTextOfLatestToast());
            showing(AskDialog.class).dismiss();
        }
        settle();
        // The server's balance is unchanged at 1280.50, which proves none of the three forms sent
        // a withdrawal.
        assertEquals("1280.50", call("api/v1.0/driver/accountInfo", token).getAsJsonObject("data")
                .get("cashAmount").getAsString());
    }

    @Test
    public void aBankPayeeOtherThanTheDriverGetsTheRiskWarningWhichStillWithdraws() throws Exception {
        logIn();
        // This warning is expected whenever a bank payee differs from the name logIn saved, "李明".
        String warning = "收款人和司导注册信息不一致，示例出行会按照您输入的信息打款，由此产生的一切风险将由您本人承担。";
        // Each case holds a tab, fields with the payee name first, the name to type and the
        // expected first line of the confirmation. The Alipay fields are listed person-first, so
        // the name goes into the owner field. A different Alipay owner is expected to get the
        // plain confirmation, not the warning.
        Object[][] cases = {
                {R.id.rl_account_extract_ali, new int[]{R.id.et_account_extract_zhifu_person, R.id.et_account_extract_zhifu},
                        "王五", "确认提现，提现账户为支付宝账号N-1?"},
                {R.id.rl_account_extract_overseas, OVERSEAS, "李明", "确认提现，提现账户为N-1?"},
                {R.id.rl_account_extract_overseas, OVERSEAS, "王五", warning},
                {R.id.rl_account_extract_domestic, DOMESTIC, "王五", warning}};
        for (Object[] c : cases) {
            AccountExtractActivity extract = openWithdrawal((Integer) c[0]);
            int[] fields = (int[]) c[1];
            for (int id : fields) {
                type(extract, id, id == fields[0] ? (String) c[2] : "N-1");
            }
            ((TextView) extract.findViewById(R.id.tv_account_extract_domestic_bankName)).setText("中国银行");
            submit(extract);
            assertEquals(c[3], visibleTexts(showing(AskDialog.class).getWindow().getDecorView()).get(0));
            // Only the last case, a domestic payee with another name, is confirmed. The result
            // must still be code 200, carrying the typed owner.
            if (c == cases[3]) {
                Intent result = confirm(extract);
                assertEquals(200, result.getIntExtra("code", 0));
                assertEquals("王五", result.getStringExtra("accountOwner"));
            } else {
                showing(AskDialog.class).dismiss();
            }
        }
    }

    @Test
    public void recordStatusesAreColouredAndARecycledDetailRowShowsOnlyItsTypesFields() throws Exception {
        logIn();
        RecordTwoActivity records = Robolectric.buildActivity(RecordTwoActivity.class).setup().get();
        final AnimatedExpandableListView list = (AnimatedExpandableListView) records.findViewById(R.id.expandable);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        // The expected colours for the three seed records' statuses are listed in row order.
        int[] colours = {R.color.ly_four_big_button, R.color.ly_heise, R.color.hongse};
        for (int i = 0; i < 3; i++) {
            assertEquals(records.getResources().getColor(colours[i]),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tv_record_item_status)).getCurrentTextColor());
        }
        // Group 2 is expanded and then collapsed before group 1 is expanded. Group 1's detail row
        // can therefore reuse the view that last showed the overseas fields.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        // The reused row must show only the domestic fields, with no overseas lines left over.
        assertEquals(Arrays.asList("提现金额", "¥800.00", "提现渠道", "国内银行卡", "提现账户", "6222020200001234567", "开户行",
                "中国工商银行", "分行支行", "北京朝阳支行"), visibleTexts(list.getChildAt(2)));
        // Expanding group 0 puts its detail at index 1, which must hold only the Alipay fields.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals(Arrays.asList("提现金额", "¥600.00", "提现渠道", "支付宝", "提现账户", "liming@example.com"),
                visibleTexts(list.getChildAt(1)));
    }
}
