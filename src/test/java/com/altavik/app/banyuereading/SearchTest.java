/*
 * Drives two search screens, the one in activity and the older one in Views, through hot words,
 * typed words and result rows. It checks what each screen shows, what it opens next and where it
 * keeps its history. Each test starts a screen and waits for its lists to fill before tapping. It
 * then asserts on views, toasts, the intents of screens started next, and the stub Store or the
 * device's search history. The steps in a test share one screen and run in order, so each block
 * relies on the searches made before it.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.altavik.app.banyuereading.activity.BookDetailActivity;
import com.altavik.app.banyuereading.activity.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.activity.SearchActivity;
import com.altavik.app.banyuereading.utils.BasicHelper;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search (activity/SearchActivity and Views/SearchActivity): hot words, results, the history kept and cleared. */
public class SearchTest extends AppTest {

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown; unlike isShown() it
     * ignores the visibility of the parents.
     */
    static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aHotWordFindsItsBooksAndStaysInTheHistory() {
        SearchActivity screen = start(SearchActivity.class, intent(SearchActivity.class));
        RecyclerView hot = screen.findViewById(R.id.hot_search), history = screen.findViewById(R.id.history_search);
        // The hot list may have no adapter until its words arrive, and counting before that would
        // dereference null.
        waitUntil(() -> hot.getAdapter() != null);
        assertEquals(5, hot.getAdapter().getItemCount());
        // The clear button is GONE before any search here, and it is hidden again once the history
        // is cleared below.
        assertEquals(View.GONE, screen.findViewById(R.id.cleanSearchHistory).getVisibility());

        row(hot, "鲁迅").performClick();
        RecyclerView books = screen.findViewById(R.id.searchResultBooksView);
        waitUntil(() -> books.getAdapter() != null);
        assertNotNull(find(shown(books), "呐喊"));
        assertNotNull(find(books, "彷徨"));
        assertEquals(2, books.getAdapter().getItemCount());
        // A result hides the search panel and shows the result panel; emptying the box further
        // down brings the search panel back.
        assertTrue(shows(screen.findViewById(R.id.searchResultPanel)) && !shows(screen.findViewById(R.id.searchPanel)));
        // Searching a hot word is recorded in the stub Store: its hot_words row holds a count of
        // 31 afterwards.
        assertEquals(31, Store.find("hot_words", "hotkeyword", "鲁迅").optInt("count"));
        row(books, "呐喊").performClick();
        // The tapped book opens BookDetailActivity with its name in the book_name extra.
        Intent detail = next(screen, BookDetailActivity.class);
        assertEquals("呐喊", detail.getStringExtra("book_name"));

        // a site is found by its name: its map button asks for the map app, its row opens its cabinet
        EditText box = screen.findViewById(R.id.searchBox);
        box.setText("光谷");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView sites = screen.findViewById(R.id.searchResultSitesView);
        // Sites come in their own list, so the wait covers both the adapter and the named row.
        waitUntil(() -> sites.getAdapter() != null && find(shown(sites), "光谷广场书柜( B 柜 )") != null);
        // This site's row keeps its toHear control hidden.
        assertFalse(row(sites, "光谷广场书柜( B 柜 )").findViewById(R.id.toHear).isShown());
        row(sites, "光谷广场书柜( B 柜 )").findViewById(R.id.location_map).performClick();
        // No map app is installed on the test device, so the map button only shows this toast.
        assertEquals("请先安装百度地图", toast());
        row(sites, "光谷广场书柜( B 柜 )").performClick();
        // Tapping the site row passes its site_no, here BY1002, to BookSuggestionGridActivity.
        assertEquals("BY1002", next(screen, BookSuggestionGridActivity.class).getStringExtra("site_no"));

        // nothing found: the screen says so; the history keeps the words, the latest first
        box.setText("无此书");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The no-result view appears only after the answer arrives, hence the wait.
        waitUntil(() -> shows(screen.findViewById(R.id.noSearchResult)));
        box.setText("");
        assertTrue(shows(screen.findViewById(R.id.searchPanel)));
        // Three words were searched in this test: 鲁迅, 光谷 and 无此书. A word that found nothing is
        // still kept here, unlike on the older screen below.
        assertEquals(3, history.getAdapter().getItemCount());
        assertNotNull(find(shown(history), "无此书"));

        screen.findViewById(R.id.cleanSearchHistory).performClick();
        // Clearing empties the list at once, with no confirmation dialog to answer.
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.cleanSearchHistory).getVisibility());
        // an empty search is refused
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderSearchKeepsWhatFoundSomethingOnTheDevice() {
        // The older screen keeps its history in BasicHelper.localDataHelper, which the test reads
        // directly.
        com.altavik.app.banyuereading.Views.SearchActivity screen = start(com.altavik.app.banyuereading.Views.SearchActivity.class,
                intent(com.altavik.app.banyuereading.Views.SearchActivity.class));
        RecyclerView hot = screen.findViewById(R.id.hot_search), history = screen.findViewById(R.id.history_search);
        waitUntil(() -> hot.getAdapter() != null);
        row(hot, "老舍").performClick();
        // Tapping a hot word also fills the search box with that word.
        assertEquals("老舍", ((EditText) screen.findViewById(R.id.searchBox)).getText().toString());
        RecyclerView books = screen.findViewById(R.id.searchResultBooksView);
        waitUntil(() -> books.getAdapter() != null && find(shown(books), "骆驼祥子") != null);
        assertNotNull(find(books, "茶馆"));
        // The newest entry comes first in the device history.
        assertEquals("老舍", BasicHelper.localDataHelper.listSearchHistory().get(0).getContent());

        // a site is found by its name as it is typed, and opens its books; only the word searched for is kept,
        // not what was typed on the way to it; a word that finds nothing is not kept
        EditText box = screen.findViewById(R.id.searchBox);
        // This is only setText, with no editor action: the sites list fills while the text
        // changes.
        box.setText("光");
        RecyclerView sites = screen.findViewById(R.id.searchResultSitesView);
        waitUntil(() -> sites.getAdapter() != null && find(shown(sites), "武汉市洪山区光谷广场地铁站C口") != null);
        box.setText("光谷");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is for two entries, 老舍 and 光谷; the partial word 光 typed before was not stored.
        waitUntil(() -> BasicHelper.localDataHelper.listSearchHistory().size() == 2);
        assertEquals("光谷", BasicHelper.localDataHelper.listSearchHistory().get(0).getContent());
        find(shown(sites), "武汉市洪山区光谷广场地铁站C口").performClick();
        Intent site = next(screen);
        // This screen's site row passes site_id, here 2, and the class it starts is not checked.
        assertEquals("2", site.getStringExtra("site_id"));
        box.setText("无此书");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> shows(screen.findViewById(R.id.noSearchResult)));
        // The count is still two: 无此书 found nothing and was not added.
        assertEquals(2, BasicHelper.localDataHelper.listSearchHistory().size());
        box.setText("");
        assertNull(find(shown(history), "无此书"));
        screen.findViewById(R.id.cleanSearchHistory).performClick();
        // Clearing empties the device history itself, not only the list.
        assertEquals(0, BasicHelper.localDataHelper.listSearchHistory().size());
        assertEquals(View.GONE, screen.findViewById(R.id.cleanSearchHistory).getVisibility());
    }
}
