/*
 * Exercises the home page fragments inside HomeActivity and Views.HomePageActivity. The message
 * and recommendation panels fill from the server, each function and top-panel entry starts its
 * screen, and the scan entry is gated by the user's stored state. Tests sign in first and wait for
 * the recommendation adapter as the sign that loading has finished. They then tap rows and read
 * the next started Intent. tapTop is shared because the top panel is reached by adapter position
 * rather than by text.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.altavik.app.banyuereading.activity.BookClassifyActivity;
import com.altavik.app.banyuereading.activity.FeedbackActivity;
import com.altavik.app.banyuereading.activity.HomeActivity;
import com.altavik.app.banyuereading.activity.LoaningRecordActivity;
import com.altavik.app.banyuereading.activity.MoreInfoActivity;
import com.altavik.app.banyuereading.activity.ScanActivity;
import com.altavik.app.banyuereading.activity.SearchActivity;
import com.altavik.app.banyuereading.activity.SiteNavigationActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.altavik.app.banyuereading.tools.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page of both versions: fragment/HomePageFragment in activity/HomeActivity, Fragments/HomePageFragment in Views/HomePageActivity. */
public class HomePageTest extends AppTest {

    /**
     * In HomeActivity, position 0 is scan, 1 is site navigation and 2 is loan records, as the
     * tests below show; the whole item view receives the click.
     */
    static void tapTop(Activity home, int position) {
        RecyclerView top = shown(home.findViewById(R.id.topPanelSub));
        top.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void thePanelsFillAndEachEntryOpensItsScreen() {
        signIn("1");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        RecyclerView news = home.findViewById(R.id.theNewMessage), suggested = home.findViewById(R.id.theSuggestMessage);
        // The adapter stays null until the recommendations arrive, so this wait marks that the
        // page has its data.
        waitUntil(() -> suggested.getAdapter() != null);
        // the latest four messages and the latest two recommendations
        assertEquals(4, news.getAdapter().getItemCount());
        assertNotNull(find(shown(news), "您预约的图书已到柜"));
        assertNotNull(find(shown(suggested), "亲子共读指南"));
        // "半月阅读上线啦" is older than the two latest recommendations, so it is not in the panel at
        // all.
        assertNull(find(suggested, "半月阅读上线啦"));

        row(suggested, "亲子共读指南").performClick();
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=3", next(home, WebViewActivity.class).getStringExtra("url"));
        RecyclerView functions = shown(home.findViewById(R.id.functionPanel));
        row(functions, "图书分类").performClick();
        next(home, BookClassifyActivity.class);
        row(functions, "预约").performClick();
        // The appointment entry reuses the class screen with inType IN_TYPE_APPOINTMENT; the -1
        // fallback makes a missing extra fail.
        assertEquals(BookClassifyActivity.IN_TYPE_APPOINTMENT, next(home, BookClassifyActivity.class).getIntExtra("inType", -1));
        row(functions, "钱包").performClick();
        next(home, WalletActivity.class);
        row(functions, "更多").performClick();
        // "更多" starts no screen and only shows a toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        tapTop(home, 1);
        next(home, SiteNavigationActivity.class);
        tapTop(home, 2);
        next(home, LoaningRecordActivity.class);
        home.findViewById(R.id.searchBox).performClick();
        next(home, SearchActivity.class);
        home.findViewById(R.id.moreSuggestMessage).performClick();
        // The link passes the panel's title, so MoreInfoActivity knows which list it shows.
        assertEquals("小编力荐", next(home, MoreInfoActivity.class).getStringExtra("title"));

        home.findViewById(R.id.more).performClick();
        // The "more" button shows a PopupWindow, which the test reaches through the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popupFeedback).performClick();
        next(home, FeedbackActivity.class);
    }

    @Test
    public void scanningWaitsForTheRealNameTheDepositAndNoDebt() {
        signIn("1");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        waitUntil(() -> shadowOf(home).getNextStartedActivity() == null); // the permission requests at its start
        // The checks run in the order real name, deposit, balance; each step clears the earlier
        // flag so the next refusal can show.
        Utils.setUserRealName(home, false);
        tapTop(home, 0);
        assertEquals("请先完成实名认证！", ShadowToast.getTextOfLatestToast());
        Utils.setUserRealName(home, true);
        Utils.setUserDesipote(home, false);
        tapTop(home, 0);
        assertEquals("请先交纳押金！", ShadowToast.getTextOfLatestToast());
        Utils.setUserDesipote(home, true);
        // -0.5 is refused and 0 is allowed, so only a negative balance counts as debt.
        Utils.setUserAcount(home, -0.5f);
        tapTop(home, 0);
        assertEquals("余额已欠费，请先充值！", ShadowToast.getTextOfLatestToast());
        // None of the three refused taps started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        Utils.setUserAcount(home, 0f);
        tapTop(home, 0);
        next(home, ScanActivity.class);
    }

    @Test
    public void theOlderHomePageOpensTheOlderScreensAndTheJoinedOnes() {
        signIn("1");
        com.altavik.app.banyuereading.Views.HomePageActivity home = start(com.altavik.app.banyuereading.Views.HomePageActivity.class,
                intent(com.altavik.app.banyuereading.Views.HomePageActivity.class));
        RecyclerView news = home.findViewById(R.id.theNewMessage), suggested = home.findViewById(R.id.theSuggestMessage);
        waitUntil(() -> suggested.getAdapter() != null);
        waitUntil(() -> shadowOf(home).getNextStartedActivity() == null); // what it starts with (permissions)
        assertEquals(4, news.getAdapter().getItemCount());
        // On this page the same recommendation, news id 3, is found by a different text on its
        // row.
        find(shown(suggested), "和孩子一起读绘本的五个小建议。").performClick();
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=3", next(home, WebViewActivity.class).getStringExtra("url"));

        RecyclerView functions = shown(home.findViewById(R.id.functionPanel));
        // The class entry here opens Views.BookClassifyActivity, while new books and wallet open
        // the activity package screens.
        find(functions, "图书分类").performClick();
        next(home, com.altavik.app.banyuereading.Views.BookClassifyActivity.class);
        find(functions, "新书上架").performClick();
        next(home, com.altavik.app.banyuereading.activity.NewBooksActivity.class);
        find(functions, "钱包").performClick();
        next(home, WalletActivity.class);
        RecyclerView top = shown(home.findViewById(R.id.topPanelSub));
        // Here the click goes to the item's image view, not the whole item as in tapTop. Position
        // 0 opens Views.ScanActivity, with the user's flags left as signIn set them.
        top.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        next(home, com.altavik.app.banyuereading.Views.ScanActivity.class);
        top.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        next(home, com.altavik.app.banyuereading.Views.SiteNavigationActivity.class);
        home.findViewById(R.id.searchBox).performClick();
        next(home, com.altavik.app.banyuereading.Views.SearchActivity.class);
        home.findViewById(R.id.moreNewMessage).performClick();
        assertEquals("最新消息", next(home, com.altavik.app.banyuereading.Views.MoreInfoActivity.class).getStringExtra("title"));
    }
}
