/*
 * Exercises the wallet, deposit, recharge and bill activities against the stub server's Store,
 * using helpers inherited from AppTest. Each test signs in as user 1 or 2 and opens an activity,
 * either directly or through the intent another screen started. It then clicks views and checks
 * both the text shown and the rows of the Store's users and orders tables. User 1 has a paid
 * deposit and 52.5 in money; user 2 has no deposit.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.altavik.app.banyuereading.activity.BillActivity;
import com.altavik.app.banyuereading.activity.DepositActivity;
import com.altavik.app.banyuereading.activity.RechargeActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.tools.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** activity/: the wallet, the deposit, recharge and the bill. */
public class WalletTest extends AppTest {

    /**
     * Relies on a newly placed order being appended at the end of the table; an empty table would
     * throw.
     */
    private static JSONObject lastOrder() {
        List<JSONObject> orders = Store.table("orders");
        return orders.get(orders.size() - 1);
    }

    /**
     * The extra key is spelled deposite. The tests pass 0 to pay, 1 to get the deposit back, and
     * -1 for a state the screen rejects.
     */
    private static DepositActivity deposit(int state) {
        return start(DepositActivity.class, intent(DepositActivity.class).putExtra("deposite", state));
    }

    @Test
    public void theWalletShowsBalanceAndDepositAndOpensItsScreens() {
        signIn("1");
        WalletActivity wallet = start(WalletActivity.class);
        // Waits for two things: the status text, and the wallet having saved the deposit amount 99
        // through Utils.
        waitUntil(() -> shown(wallet).contains("已交押金，可享受平台服务") && "99".equals(Utils.getDeposit(wallet)));
        // 52.5 is user 1's balance in the Store, the same figure checked after a recharge below.
        assertTrue(shown(wallet).contains("52.5"));
        wallet.findViewById(R.id.text_more).performClick();
        next(wallet, BillActivity.class);
        wallet.findViewById(R.id.recharge).performClick();
        next(wallet, RechargeActivity.class);
        wallet.findViewById(R.id.check).performClick();
        // A user who has paid gets deposite 1 from the check button, which means the refund
        // screen.
        assertEquals(1, next(wallet, DepositActivity.class).getIntExtra("deposite", -1));
    }

    @Test
    public void payingTheDepositLeavesAnUnpaidOrderAndTheWalletStillAsksForIt() {
        signIn("2");
        WalletActivity wallet = start(WalletActivity.class);
        // User 2 has no deposit, so the wallet asks for one.
        waitUntil(() -> shown(wallet).contains("请先交押金，方可享受平台服务") && "99".equals(Utils.getDeposit(wallet)));
        wallet.findViewById(R.id.check).performClick();
        Intent intent = next(wallet, DepositActivity.class);
        DepositActivity deposit = start(DepositActivity.class, intent);
        assertTrue(shown(deposit).contains("押金充值\n") && shown(deposit).contains("¥ 99"));
        deposit.findViewById(R.id.alipayPayLine).performClick();
        deposit.findViewById(R.id.recharge).performClick();
        // The PayTask stub always answers unpaid, so every payment ends in this failure toast.
        waitForToast("支付失败");
        JSONObject order = lastOrder();
        // Type 2 is the deposit order: 99.00 by alipay, left in state 0 because it was never paid.
        assertEquals("2 99.00 alipay 0", order.optString("type") + " " + order.optString("money") + " "
                + order.optString("pay_method") + " " + order.optString("state"));
        // Hands the wallet a cancelled result for the deposit intent, as if the user had backed
        // out. The wallet should still show the request for a deposit.
        shadowOf(wallet).receiveResult(intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> shown(wallet).contains("请先交押金，方可享受平台服务"));
        // deposit_state stays 0 because the order was never paid.
        assertEquals("0", Store.find("users", "user_id", "2").optString("deposit_state"));
    }

    @Test
    public void gettingTheDepositBackShowsItsMoneyAndEndsIt() {
        signIn("1");
        DepositActivity deposit = deposit(1);
        waitUntil(() -> shown(deposit).contains("¥ 99"));
        assertTrue(shown(deposit).contains("押金退还\n") && shown(deposit).contains("确认退款"));
        // The refund screen hides the choice of payment method, so the button refunds straight
        // away.
        assertEquals(View.GONE, deposit.findViewById(R.id.payWayGroup).getVisibility());
        deposit.findViewById(R.id.recharge).performClick();
        waitForToast("押金已退还，将原路退回");
        assertTrue(deposit.isFinishing());
        // The refund is written back to the Store, not just shown in a toast.
        assertEquals("0", Store.find("users", "user_id", "1").optString("deposit_state"));
    }

    @Test
    public void depositRules() {
        // no state handed over: the screen closes
        DepositActivity unknown = deposit(-1);
        // The toast comes straight from creation, before any wait, so the screen rejects the state
        // without calling the server.
        assertEquals("押金状态异常", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        // paying needs a way to pay; the server takes no second deposit
        signIn("1");
        // No wallet screen is opened in this test, so the amount the wallet would save is set
        // directly.
        Utils.setDeposit(RuntimeEnvironment.getApplication(), "99");
        // The order count taken before paying lets the later check prove that a user who already
        // paid gets no new order.
        int orders = Store.table("orders").size();
        DepositActivity pay = deposit(0);
        pay.findViewById(R.id.recharge).performClick();
        // Without a chosen payment method the click stops at this toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.weixinPayLine).performClick();
        pay.findViewById(R.id.recharge).performClick();
        waitForToast("已交纳押金");
        assertEquals(orders, Store.table("orders").size());
        // nothing to give back without a deposit
        signIn("2");
        DepositActivity back = deposit(1);
        back.findViewById(R.id.recharge).performClick();
        // User 2 has no deposit, so the refund is refused and the screen still closes.
        waitForToast("尚未交纳押金，无需退还");
        assertTrue(back.isFinishing());
    }

    @Test
    public void rechargeLeavesAnUnpaidOrderOfTheChosenAmount() {
        signIn("1");
        RechargeActivity recharge = start(RechargeActivity.class);
        recharge.findViewById(R.id.recharge).performClick();
        // The amount is checked before the payment method, so this is the first toast.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.y_5).performClick();
        recharge.findViewById(R.id.y_50).performClick();
        // The amount buttons are exclusive: choosing 50 clears 5.
        assertFalse(((RadioButton) recharge.findViewById(R.id.y_5)).isChecked());
        recharge.findViewById(R.id.recharge).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.weixinPayLine).performClick();
        recharge.findViewById(R.id.recharge).performClick();
        waitForToast("支付失败");
        JSONObject order = lastOrder();
        // Type 3 is a recharge: 50.00 by wxpay, state 0 because it was unpaid.
        assertEquals("3 50.00 wxpay 0", order.optString("type") + " " + order.optString("money") + " "
                + order.optString("pay_method") + " " + order.optString("state"));
        // The balance is still 52.5, since an unpaid recharge adds nothing.
        assertEquals(52.5, Store.find("users", "user_id", "1").optDouble("money"), 0);
    }

    @Test
    public void theBillListsTheUsersBillsNewestFirst() {
        signIn("1");
        BillActivity bill = start(BillActivity.class);
        waitUntil(() -> shown(bill).contains("购买《红楼梦》"));
        String shown = shown(bill);
        // The -43.50 line appears before the deposit line, so newer bills come first. No +2.00
        // line may appear.
        assertTrue(shown.indexOf("-43.50") < shown.indexOf("交纳押金") && shown.contains("我的账单"));
        assertFalse(shown.contains("+2.00"));
    }
}
