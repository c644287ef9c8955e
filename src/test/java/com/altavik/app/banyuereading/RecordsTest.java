/*
 * Checks the current collection, appointments and loan-record screens against the stub server's
 * seeded data for user 1. The tests cover which screen each collection row opens, appointments
 * loaded page by page as the list end comes into sight, and loans split between an on-loan tab and
 * a returned tab. They also cover a tab tapped back before the other tab's answer came, which must
 * still show only its own rows.
 */
package com.altavik.app.banyuereading;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.activity.AppointmentActivity;
import com.altavik.app.banyuereading.activity.BookDetailActivity;
import com.altavik.app.banyuereading.activity.LoaningRecordActivity;
import com.altavik.app.banyuereading.activity.LocationDetailsActivity;
import com.altavik.app.banyuereading.activity.MyCollectionActivity;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** activity/: my collection, my appointments and my loans. */
public class RecordsTest extends AppTest {

    @Test
    public void myCollectionListsTheKeptBooksAndOpensThem() {
        signIn("1");
        MyCollectionActivity collection = start(MyCollectionActivity.class);
        waitUntil(() -> shown(collection).contains("西游记") && shown(collection).contains("星星去旅行"));
        assertTrue(shown(collection).contains("我的收藏"));
        // Row 0 opens the book detail by isbn, and its location area opens the places with
        // book_name; row 1 opens the shop detail with book_id 2.
        row(collection, R.id.suggestion, 0).performClick();
        assertEquals("9787020000002", next(collection, BookDetailActivity.class).getStringExtra("isbn"));
        row(collection, R.id.suggestion, 0).findViewById(R.id.locationArea).performClick();
        assertEquals("西游记", next(collection, LocationDetailsActivity.class).getStringExtra("book_name"));
        row(collection, R.id.suggestion, 1).performClick();
        assertEquals("2", next(collection, ShopDetailActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void appointmentsComePageByPage() {
        signIn("1");
        AppointmentActivity appointments = start(AppointmentActivity.class);
        RecyclerView list = appointments.findViewById(R.id.suggestion);
        // The first page holds ten appointments.
        waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals(10, rows(list));
        // the end of the first page in sight: the next page comes
        waitUntil(() -> shown(appointments).contains("衢州府山书柜"));
        String shown = shown(appointments);
        // The first page's row must come before the next page's row.
        assertTrue(shown.contains("我的预约") && shown.indexOf("三国演义\n江汉路书柜\n待处理") < shown.indexOf("衢州府山书柜"));
    }

    @Test
    public void loanRecordsShowOnLoanThenReturned() {
        signIn("1");
        LoaningRecordActivity records = start(LoaningRecordActivity.class);
        waitUntil(() -> shown(records).contains("红楼梦"));
        String onLoan = shown(records);
        assertTrue(onLoan.contains("西游记") && onLoan.contains("借阅中") && !onLoan.contains("已归还"));
        records.findViewById(R.id.guihuan).performClick();
        waitUntil(() -> shown(records).contains("水浒传"));
        String returned = shown(records);
        assertTrue(returned.contains("三国演义") && returned.contains("已归还"));
        assertFalse(returned.contains("红楼梦") || returned.contains("借阅中"));
    }

    @Test
    public void aTabTappedBackBeforeTheOtherAnswersShowsOnlyItsOwnRecords() {
        signIn("1");
        LoaningRecordActivity records = start(LoaningRecordActivity.class);
        waitUntil(() -> shown(records).contains("红楼梦"));
        // The returned tab is tapped and then the loan tab, both before the returned tab's answer
        // arrives.
        records.findViewById(R.id.guihuan).performClick();
        records.findViewById(R.id.jieyue).performClick();
        // Waits for both answers: no running calls and the loan rows shown; idle then runs any
        // late callback.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && shown(records).contains("红楼梦"));
        shadowOf(Looper.getMainLooper()).idle();
        String onLoan = shown(records);
        assertTrue(onLoan.contains("西游记") && !onLoan.contains("已归还") && !onLoan.contains("水浒传"));
        // Exactly two rows, so nothing from the returned tab was added.
        assertEquals(2, rows(records.findViewById(R.id.records)));
    }
}
