package com.altavik.app.banyuereading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.tools.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the shop's tests share: the signed-in user (张三, user 1), starting a screen, finding what it shows. */
abstract class ShopTesting extends AppTest {

    static void signIn() {
        Utils.setUserID(RuntimeEnvironment.getApplication(), "1");
    }

    static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static <T extends Activity> T start(Class<T> screen, String... extras) {
        return start(screen, intent(screen, extras));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        signIn();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity, Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The list laid out tall enough to show every row, as a user scrolls to its end. */
    static RecyclerView shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** The list, once the server's answer filled it with at least this many rows. */
    static RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return shown(list);
    }

    /** The number of records the list holds (its header, footer and load-more rows left out). */
    static int rows(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** The view showing exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the laid-out list that shows this text. */
    static View row(RecyclerView list, String text) {
        View view = find(shown(list), text);
        assertNotNull("no row shows " + text, view);
        return list.findContainingItemView(view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the text on the dialog shown last. */
    static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        present(button, find(dialog.getWindow().getDecorView(), button)).performClick();
    }

    static <T> T present(String what, T value) {
        assertNotNull(what, value);
        return value;
    }

    static List<JSONObject> mine(String table) {
        return Store.where(table, "user_id", "1");
    }
}
