/*
 * Exercises the older record screens: appointments and their detail, billing details, loans by
 * tab, the collection, and orders. Where a screen asks the server, the test signs in first and
 * waits for the stub server's rows to appear. It then clicks a row or tab and checks the extras of
 * the started screen or the texts that replace the list. The detail and orders tests also cover
 * what a screen shows when its input or user is missing.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.altavik.app.banyuereading.Views.AppointmentActivity;
import com.altavik.app.banyuereading.Views.AppointmentDetailActivity;
import com.altavik.app.banyuereading.Views.BillingDetailsActivity;
import com.altavik.app.banyuereading.Views.BookDetailActivity;
import com.altavik.app.banyuereading.Views.LoaningRecordActivity;
import com.altavik.app.banyuereading.Views.LocationDetailsActivity;
import com.altavik.app.banyuereading.Views.MyCollectionActivity;
import com.altavik.app.banyuereading.Views.MyOrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Views/: the older version's appointments, bills, loans, collection and orders. */
public class OlderRecordsTest extends AppTest {

    @Test
    public void appointmentsOpenTheirDetail() {
        signIn("1");
        AppointmentActivity appointments = start(AppointmentActivity.class);
        waitUntil(() -> shown(appointments).contains("衢州府山书柜"));
        // Row 0 of the suggestion list; its extras are joined with spaces so that one assertion
        // checks id, book name and state together.
        row(appointments, R.id.suggestion, 0).performClick();
        Intent detail = next(appointments, AppointmentDetailActivity.class);
        assertEquals("4 三国演义 0", detail.getStringExtra("appointment_id") + " " + detail.getStringExtra("book_name")
                + " " + detail.getStringExtra("state"));
    }

    @Test
    public void anAppointmentShowsItsSteps() {
        // The extras the appointments list passes, here with state 3.
        Intent intent = intent(AppointmentDetailActivity.class)
                .putExtra("appointment_id", "1").putExtra("book_name", "红楼梦").putExtra("state", "3");
        AppointmentDetailActivity detail = start(AppointmentDetailActivity.class, intent);
        waitUntil(() -> shown(detail).contains("已到柜，请速取"));
        // The expected text puts each field on its own line, with the book name above its state
        // and each step above its date.
        assertTrue(shown(detail).contains("红楼梦\n已到柜\n") && shown(detail).contains("运输中\n2024-03-02"));
        // handed no appointment: its message, and the screen closes
        AppointmentDetailActivity bad = Robolectric.buildActivity(AppointmentDetailActivity.class).setup().get();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void billingDetailsListItsItems() {
        // No sign-in and no wait: the items are asserted right after start.
        BillingDetailsActivity bill = start(BillingDetailsActivity.class);
        String shown = shown(bill);
        assertTrue(shown.contains("账单明细") && shown.contains("借阅《小王子》\n12-25 12:12\n-2.00") && shown.contains("借阅《烘焙大全》"));
    }

    @Test
    public void loanRecordsFollowTheChosenTab() {
        signIn("1");
        LoaningRecordActivity records = start(LoaningRecordActivity.class);
        waitUntil(() -> shown(records).contains("红楼梦"));
        // The loans tab opens first and shows no returned items; clicking guihuan switches the
        // list to returned items, which contain no on-loan state.
        assertFalse(shown(records).contains("已归还"));
        records.findViewById(R.id.guihuan).performClick();
        waitUntil(() -> shown(records).contains("水浒传"));
        assertFalse(shown(records).contains("借阅中"));
    }

    @Test
    public void myCollectionOpensTheBookAndItsPlaces() {
        signIn("1");
        MyCollectionActivity collection = start(MyCollectionActivity.class);
        waitUntil(() -> shown(collection).contains("西游记"));
        // The item area opens the book detail and the location area opens its places, each with
        // book_id 2.
        row(collection, R.id.contentListView, 0).findViewById(R.id.itemLayout).performClick();
        assertEquals("2", next(collection, BookDetailActivity.class).getStringExtra("book_id"));
        row(collection, R.id.contentListView, 0).findViewById(R.id.locationArea).performClick();
        assertEquals("2", next(collection, LocationDetailsActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void myOrdersAsksTheServerAndSaysWhyNot() {
        signIn("1");
        MyOrdersActivity orders = start(MyOrdersActivity.class);
        SwipeRefreshLayout refresh = orders.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner stopping marks the server's answer.
        waitUntil(() -> !refresh.isRefreshing());
        assertTrue(shown(orders).contains("我的订单"));
        // With an empty user id, the screen shows the server's user-not-found message.
        signIn("");
        MyOrdersActivity signedOut = start(MyOrdersActivity.class);
        waitUntil(() -> shown(signedOut).contains("用户不存在"));
    }
}
