/*
 * Starts the older Views book screens with the extras their callers pass, then follows the clicks
 * through them. The paths covered are class list to book list, book list to detail and location,
 * site grid to door opening and map, and book detail to collect and review. Server data is read
 * and changed through stubserver.Store tables around the clicks. Asynchronous answers are awaited
 * with waitUntil, or by running the main looper one task at a time. The site helper builds the
 * site-1 grid that two tests share.
 */
package com.altavik.app.banyuereading;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.altavik.app.banyuereading.Views.BookClassifyActivity;
import com.altavik.app.banyuereading.Views.BookDetailActivity;
import com.altavik.app.banyuereading.Views.BookSuggestionActivity;
import com.altavik.app.banyuereading.Views.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.Views.LocationDetailsActivity;
import com.altavik.app.banyuereading.activity.WrightReviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's book screens (Views/), started as their callers start them. */
public class OldBookScreensTest extends AppTest {

    @Test
    public void aClassOpensItsBooks() {
        BookClassifyActivity screen = start(BookClassifyActivity.class, intent(BookClassifyActivity.class));
        // Clicking a class row must pass that class's id, and inType list, to the book list.
        row(list(screen, R.id.classify, 4), "少儿").performClick();
        Intent next = next(screen, BookSuggestionActivity.class);
        assertEquals("3", next.getStringExtra("bookclass_id"));
        assertEquals("list", next.getStringExtra("inType"));
    }

    @Test
    public void aListOpensABookAndWhereItStands() {
        BookSuggestionActivity screen = start(BookSuggestionActivity.class,
                intent(BookSuggestionActivity.class, "bookclass_id", "2", "className", "历史", "inType", "list"));
        RecyclerView books = list(screen, R.id.suggestion, 2);
        // A book from another class must not appear in class 2's list.
        assertNull(find(shown(books), "红楼梦"));
        row(books, "资治通鉴").performClick();
        Intent next = next(screen, BookDetailActivity.class);
        assertEquals("13", next.getStringExtra("book_id"));
        // The location area inside a row opens the location screen, a different target from the
        // row click above. It gets that row's own book id.
        row(books, "史记").findViewById(R.id.locationArea).performClick();
        next = next(screen, LocationDetailsActivity.class);
        assertEquals("12", next.getStringExtra("book_id"));
    }

    private static BookSuggestionGridActivity site() {
        Intent intent = intent(BookSuggestionGridActivity.class, "siteName", "楚河汉街书柜", "site_id", "1");
        // currentType 0 is added as an int extra after the string extras that intent sets.
        return start(BookSuggestionGridActivity.class, intent.putExtra("currentType", 0));
    }

    @Test
    public void aSiteShowsItsBooksAndOpensItsDoor() throws Exception {
        signIn("1");
        BookSuggestionGridActivity screen = site();
        RecyclerView classes = list(screen, R.id.suggestion, 3);
        assertNotNull(find(shown(classes), "少儿"));
        row(classes, "历史").findViewById(R.id.more).performClick();
        // The more button on a class row opens a list screen in list mode.
        assertEquals("list", next(screen).getStringExtra("inType"));

        // a site whose id holds this one's ("11" holds "1") listed first: the door and the way are still this site's
        Store.table("sites").add(0, new JSONObject(Store.find("sites", "site_id", "1").toString())
                .put("site_id", "11").put("site_no", "BY1011").put("coordinate", "114.398010,30.505210"));
        screen.findViewById(R.id.floatingActionButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog asks the server to open the door, and the server records the
        // request in door_openings.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> !Store.table("door_openings").isEmpty());
        JSONObject opened = Store.table("door_openings").get(0);
        // The site number and cabinet must be site 1's, not those of the inserted site 11.
        assertEquals("BY1001 801201001", opened.optString("site_no") + " " + opened.optString("cabinet"));
        waitUntil(() -> find(dialog.getWindow().getDecorView(), "柜门已开启") != null);

        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        // Registers the map app's package with the package manager, so the navigate button finds
        // it installed and builds a map intent.
        shadowOf(screen.getPackageManager()).installPackage(map);
        screen.findViewById(R.id.floatingActionButtonToHear).performClick();
        // The geocoder address must carry site 1's position, not the inserted site's coordinate.
        assertEquals("baidumap://map/geocoder?location=30.55736,114.34112", next(screen).getDataString());
    }

    @Test
    public void aRecommendedRowWhoseHolderIsReusedShowsOnlyItsOwnBooks() throws Exception {
        BookSuggestionGridActivity screen = start(BookSuggestionGridActivity.class);
        RecyclerView classes = list(screen, R.id.suggestion, 3);
        // Takes the holder bound to row 0 so it can be rebound by hand, as recycling would.
        RecyclerView.ViewHolder holder = classes.findViewHolderForAdapterPosition(0);
        RecyclerView books = holder.itemView.findViewById(R.id.subGrid);
        waitUntil(() -> books.getAdapter() != null && find(shown(books), "红楼梦") != null);
        // scrolling hands row 0's holder to row 1 (点击排行榜) and back to row 0 before row 1's books come
        classes.getAdapter().bindViewHolder(holder, 1);
        classes.getAdapter().bindViewHolder(holder, 0);
        // each answer in turn: the holder, showing row 0 again, never shows row 1's books
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // For three seconds, runs main-looper tasks one at a time and checks after each that row
        // 1's book is absent. When the looper is idle it sleeps briefly, so network answers can
        // post more tasks.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                assertNull(find(shown(books), "水浒传"));
            }
        }
        // Once the answers have run, the holder must still show row 0's book.
        assertNotNull(find(shown(books), "红楼梦"));
    }

    @Test
    public void aDoorIsNotOfferedBelowOneYuan() throws Exception {
        signIn("1");
        // Lowers user 1's balance to 0.5 in the server data before the screen reads it.
        Store.find("users", "user_id", "1").put("money", 0.5);
        BookSuggestionGridActivity screen = site();
        screen.findViewById(R.id.floatingActionButton).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前账户余额（0.5）不足 1 元，无法开柜！", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog appears when the balance is too low.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBookIsCollectedAndReviewed() {
        signIn("1");
        BookDetailActivity screen = start(BookDetailActivity.class, intent(BookDetailActivity.class, "book_id", "8"));
        waitUntil(() -> "围城".equals(text(screen, R.id.bookName)));
        assertEquals("未收藏", text(screen, R.id.collectionState));
        // A review text of book 8 must appear on the detail screen.
        assertNotNull(find(screen.getWindow().getDecorView(), "妙语连珠。"));

        // The first click collects the book and shows a success message; the second click
        // uncollects it. The label and the icon resource are checked after each click.
        screen.findViewById(R.id.collectionArea).performClick();
        waitUntil(() -> find(screen.getWindow().getDecorView(), "收藏成功") != null);
        waitUntil(() -> "已收藏".equals(text(screen, R.id.collectionState)));
        ImageView icon = screen.findViewById(R.id.collectionIcon);
        assertEquals(R.drawable.shoucang1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.collectionArea).performClick();
        waitUntil(() -> "未收藏".equals(text(screen, R.id.collectionState)));
        assertEquals(R.drawable.shoucang2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // After uncollecting, no keep record for book 8 remains on the server.
        assertTrue(Store.where("keeps", "book_id", "8").isEmpty());

        screen.findViewById(R.id.writeBookReview).performClick();
        Intent review = next(screen, WrightReviewActivity.class);
        assertEquals("围城", review.getStringExtra("book_name"));
        // The review screen gets the book name and ISBN of the loaded book.
        assertEquals("9787020000008", review.getStringExtra("isbn"));

        assertFalse(screen.findViewById(R.id.button_backward).isShown());
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // The custom back button is hidden, so the toolbar's ImageButton child is found by type
        // and clicked instead.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBookShowsItsSitesAndEachOpensItsCabinet() {
        LocationDetailsActivity screen = start(LocationDetailsActivity.class, intent(LocationDetailsActivity.class, "book_id", "3"));
        RecyclerView sites = list(screen, R.id.locations, 2);
        assertEquals("水浒传", text(screen, R.id.bookName));
        // The row text joins the site name and the cabinet, but the next screen gets the site id
        // and the name alone.
        find(shown(sites), "江汉路书柜( A 柜 )").performClick();
        Intent next = next(screen, BookSuggestionGridActivity.class);
        assertEquals("3", next.getStringExtra("site_id"));
        assertEquals("江汉路书柜", next.getStringExtra("siteName"));
    }
}
