/*
 * Walks through the book screens: classes, a paged class list, recommended grids, a site's
 * cabinet, book details, new books and a book's sites. Each screen is started with the extras its
 * caller would put in the Intent. Each test reads what is shown, taps a row or button, and checks
 * the extras of the next started Intent. Where the server changes state, it also checks the
 * matching Store table. site() and openDoor() serve the cabinet tests. site() sets a GPS fix and
 * waits for Application.CURRENT_LOCATION before starting the grid in site mode. openDoor() clears
 * toasts so each call returns only its own result.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.activity.BookClassifyActivity;
import com.altavik.app.banyuereading.activity.BookDetailActivity;
import com.altavik.app.banyuereading.activity.BookSuggestionActivity;
import com.altavik.app.banyuereading.activity.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.activity.LocationDetailsActivity;
import com.altavik.app.banyuereading.activity.NewBooksActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.youth.banner.Banner;
import com.altavik.app.banyuereading.activity.WrightReviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running program's book screens (activity/), started as their callers start them. */
public class BookScreensTest extends AppTest {

    @Test
    public void aClassOpensItsBooks() {
        BookClassifyActivity screen = start(BookClassifyActivity.class, intent(BookClassifyActivity.class));
        assertEquals("图书分类", text(screen, R.id.text_title));
        // The row's class id and inType "class" travel in the Intent; these are the same extras
        // aClassListLoadsPageByPageThenEnds starts the list with.
        row(list(screen, R.id.classify, 4), "历史").performClick();
        Intent next = next(screen, BookSuggestionActivity.class);
        assertEquals("2", next.getStringExtra("bookclass_id"));
        assertEquals("class", next.getStringExtra("inType"));
    }

    @Test
    public void aClassListLoadsPageByPageThenEnds() {
        BookSuggestionActivity screen = start(BookSuggestionActivity.class,
                intent(BookSuggestionActivity.class, "bookclass_id", "1", "className", "文学", "inType", "class"));
        assertEquals("文学", text(screen, R.id.text_title));
        RecyclerView books = list(screen, R.id.suggestion, 11);
        // The first page holds ten books, and "家" comes from the next page, so it is absent until
        // that page loads.
        assertNull(find(shown(books), "家"));
        waitUntil(() -> find(shown(books), "家") != null);
        waitUntil(() -> find(shown(books), "没有更多数据") != null);
        // Twelve adapter items: the eleven books from both pages plus the "没有更多数据" footer.
        assertEquals(12, books.getAdapter().getItemCount());

        row(books, "红楼梦").performClick();
        Intent next = next(screen, BookDetailActivity.class);
        assertEquals("9787020000001", next.getStringExtra("isbn"));
        // The locationArea inside a row is a separate click target. It opens the sites screen with
        // the book name instead of the detail screen.
        row(books, "西游记").findViewById(R.id.locationArea).performClick();
        next = next(screen, LocationDetailsActivity.class);
        assertEquals("西游记", next.getStringExtra("book_name"));
    }

    @Test
    public void aPageThatFailedOfflineIsAskedAgainByATapOnItsRow() {
        BookSuggestionActivity screen = start(BookSuggestionActivity.class,
                intent(BookSuggestionActivity.class, "bookclass_id", "1", "className", "文学", "inType", "class"));
        RecyclerView books = list(screen, R.id.suggestion, 11);
        // noNetwork wraps only the wait. The page fails offline, and the retry tap below runs with
        // the network back.
        noNetwork(() -> waitUntil(() -> find(shown(books), "加载失败，请点我重试") != null));
        // Still only the ten first-page books; the failed page added none.
        assertEquals(10, rows(books));
        // Tapping the failure footer loads the missing page: "家" appears and the book count goes
        // from 10 to 11.
        find(shown(books), "加载失败，请点我重试").performClick();
        waitUntil(() -> find(shown(books), "没有更多数据") != null);
        assertNotNull(find(shown(books), "家"));
        assertEquals(11, rows(books));
    }

    @Test
    public void recommendedClassesOpenTheirListAndBooks() {
        BookSuggestionGridActivity screen = start(BookSuggestionGridActivity.class, intent(BookSuggestionGridActivity.class));
        assertEquals("好书推荐", text(screen, R.id.text_title));
        // Without site extras the floating door button stays hidden; in the site mode started by
        // site(), openDoor can click it.
        assertEquals(View.GONE, screen.findViewById(R.id.floatingActionButton).getVisibility());
        RecyclerView classes = list(screen, R.id.suggestion, 3);
        row(classes, "点击排行榜").performClick();
        assertEquals("2", next(screen).getStringExtra("recommendclass_id"));
        // Each class row holds its own subGrid of books, so the book is looked up inside the
        // "总排行榜" row, not in the outer list.
        RecyclerView books = row(classes, "总排行榜").findViewById(R.id.subGrid);
        row(books, "西游记").performClick();
        assertEquals("西游记", next(screen).getStringExtra("book_name"));
    }

    /** The cabinet of a site, as the site map opens it; its door through the dialog. */
    private BookSuggestionGridActivity site() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix lies close to the coordinate extra below: 30.55/114.34 against
        // 30.557360/114.341120.
        here.setLatitude(30.55);
        here.setLongitude(114.34);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil(() -> Application.CURRENT_LOCATION != null);
        Intent intent = intent(BookSuggestionGridActivity.class, "siteName", "楚河汉街书柜", "site_id", "1",
                "site_no", "BY1001", "site_type", "A", "coordinate", "114.341120,30.557360");
        // currentType 0 is the same value the sites screen sends when it opens a cabinet, as
        // aBookShowsItsSitesAndEachOpensItsCabinet checks.
        return start(BookSuggestionGridActivity.class, intent.putExtra("currentType", 0));
    }

    private static String openDoor(Activity screen) {
        // Resetting first makes the wait below end on this call's toast, not on one left over from
        // an earlier call.
        ShadowToast.reset();
        screen.findViewById(R.id.floatingActionButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.open_door_confirm).performClick();
        // The answer to the confirm tap arrives later, so the helper waits for any toast and
        // returns its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSiteShowsItsBooksAndOpensItsDoor() {
        signIn("1");
        BookSuggestionGridActivity screen = site();
        assertEquals("楚河汉街书柜", text(screen, R.id.text_title));
        assertFalse(shown(screen).contains("到这里去"));
        RecyclerView classes = list(screen, R.id.suggestion, 3);
        assertNotNull(find(shown(classes), "少儿"));
        // A site lists only some classes: "少儿" appears here but "科普" does not.
        assertNull(find(shown(classes), "科普"));
        row(classes, "文学").performClick();
        Intent next = next(screen);
        // A class opened from a site passes inType "list" and the site id, unlike the "class"
        // passed by the class screen.
        assertEquals("list", next.getStringExtra("inType"));
        assertEquals("1", next.getStringExtra("site_id"));

        assertEquals("开启成功：柜门已开启", openDoor(screen));
        List<JSONObject> opened = Store.table("door_openings");
        assertEquals(1, opened.size());
        // Exactly one opening is recorded, and it names the cabinet that the Store holds for site
        // 1.
        assertEquals("801201001", opened.get(0).optString("cabinet"));
    }

    @Test
    public void theDoorOpensOnlyUnderTheRules() throws Exception {
        signIn("2");
        BookSuggestionGridActivity screen = site();
        // The rules are tried one at a time, and each step changes one thing from the step before.
        // The first refusal is user 2 with no deposit.
        assertEquals("开启失败：请先缴纳押金", openDoor(screen));
        signIn("1");
        // A balance of -0.5 is refused, while 0 on the next step passes the balance rule. So only
        // a negative balance blocks the door.
        Store.find("users", "user_id", "1").put("money", -0.5);
        assertEquals("开启失败：当前账户余额不足，无法开柜", openDoor(screen));
        Store.find("users", "user_id", "1").put("money", 0);
        // The site number is changed to one with no matching door, so the request now fails on the
        // cabinet lookup.
        Store.find("sites", "site_id", "1").put("site_no", "BY9999");
        assertEquals("开启失败：柜门不存在", openDoor(screen));
        // Only the signed-in user changes here; user 9 is unknown to the server.
        signIn("9");
        assertEquals("开启失败：用户不存在", openDoor(screen));
        // None of the four refusals wrote an opening.
        assertTrue(Store.table("door_openings").isEmpty());
    }

    @Test
    public void aBookIsCollectedAndUncollected() {
        signIn("1");
        BookDetailActivity screen = start(BookDetailActivity.class,
                intent(BookDetailActivity.class, "book_name", "红楼梦", "isbn", "9787020000001"));
        RecyclerView list = list(screen, R.id.book_comment, 3);
        View header = shown(list).getChildAt(0);
        // The header fills only after the details load, so the test waits for the book name before
        // reading the rating.
        waitUntil(() -> "红楼梦".equals(((TextView) header.findViewById(R.id.bookName)).getText().toString()));
        // The text shows the average and the count of the book's two ratings.
        assertEquals("4.5 分（2人评）", ((TextView) header.findViewById(R.id.bookRatingDes)).getText().toString());
        assertNotNull(find(shown(list), "百读不厌的经典。"));
        TextView state = header.findViewById(R.id.collectionState);
        ImageView icon = header.findViewById(R.id.collectionIcon);
        assertEquals("未收藏", state.getText().toString());

        header.findViewById(R.id.collectionArea).performClick();
        waitUntil(() -> "已收藏".equals(state.getText().toString()));
        assertFalse(shown(screen).contains("未收藏"));
        // The collected state uses the shoucang1 icon and the uncollected state uses shoucang2;
        // the test compares them by resource id.
        assertEquals(R.drawable.shoucang1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting adds one keeps row for book 1 and uncollecting removes it again, so the
        // toggle follows the server on both taps.
        assertEquals(1, Store.where("keeps", "book_id", "1").size());
        header.findViewById(R.id.collectionArea).performClick();
        waitUntil(() -> "未收藏".equals(state.getText().toString()));
        assertEquals(R.drawable.shoucang2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(Store.where("keeps", "book_id", "1").isEmpty());

        header.findViewById(R.id.launchLocations).performClick();
        next(screen, LocationDetailsActivity.class);
        Button appointment = screen.findViewById(R.id.makeAnAppointment);
        // User 1 already has an appointment for this book, so the button reads "已预约" and is
        // disabled.
        assertEquals("已预约", appointment.getText().toString());
        assertFalse(appointment.isEnabled());
        screen.findViewById(R.id.writeBookReview).performClick();
        Intent review = next(screen, WrightReviewActivity.class);
        assertEquals("红楼梦", review.getStringExtra("book_name"));
    }

    @Test
    public void newBooksShowTheNewestFirst() {
        NewBooksActivity screen = start(NewBooksActivity.class, intent(NewBooksActivity.class));
        assertEquals("新书上架", text(screen, R.id.text_title));
        RecyclerView books = list(screen, R.id.books, 11);
        // Position 0 holds the banner header, found below by R.id.banner, so the newest book "家"
        // sits at position 1.
        assertEquals("家", ((TextView) shown(books).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());
        // "稻草人" is not among the first books shown, so the test waits for it before tapping.
        waitUntil(() -> find(shown(books), "稻草人") != null);
        row(books, "稻草人").performClick();
        assertEquals("稻草人", next(screen).getStringExtra("book_name"));

        Banner banner = books.findViewById(R.id.banner);
        // Banner pages fill separately from the book rows; two news entries are expected.
        waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        shown(books);
        banner.getChildAt(0).performClick();
        Intent page = next(screen, WebViewActivity.class);
        // Each banner page opens the web screen with its own newsinfo_id in the url, 1 and then 2.
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=1", page.getStringExtra("url"));
        banner.getChildAt(1).performClick();
        page = next(screen, WebViewActivity.class);
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=2", page.getStringExtra("url"));
    }

    @Test
    public void aBookShowsItsSitesAndEachOpensItsCabinet() {
        LocationDetailsActivity screen = start(LocationDetailsActivity.class,
                intent(LocationDetailsActivity.class, "book_name", "红楼梦", "isbn", "9787020000001"));
        assertEquals("详细位置", text(screen, R.id.text_title));
        RecyclerView sites = list(screen, R.id.locations, 2);
        assertEquals("红楼梦", text(screen, R.id.bookName));
        // The row title joins the site name and the cabinet type as "( B 柜 )".
        row(sites, "光谷广场书柜( B 柜 )").performClick();
        Intent next = next(screen, BookSuggestionGridActivity.class);
        assertEquals("2", next.getStringExtra("site_id"));
        assertEquals("BY1002", next.getStringExtra("site_no"));
        assertEquals("B", next.getStringExtra("site_type"));
        // The fallback 1 differs from the expected 0, so a missing currentType extra fails the
        // assertion.
        assertEquals(0, next.getIntExtra("currentType", 1));
    }
}
