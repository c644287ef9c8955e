package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altavik.app.banyuereading.tools.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app under Robolectric, with the stand-in server that the proxy setting points it at; what the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StubServer.start(Integer.getInteger("http.proxyPort"));
    }

    @Before
    public void resetStore() {
        Store.reset();
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void signIn(String userId) {
        Utils.setUserID(RuntimeEnvironment.getApplication(), userId);
    }

    /** Signed in, and marked so for the screens that read the sign-in flag. */
    static void signInAs(String userId) {
        signIn(userId);
        Utils.setUserIsLogin(RuntimeEnvironment.getApplication(), true);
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
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity started next, once it did. */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The screen that the activity started next, checked by its class. */
    static Intent next(Activity activity, Class<? extends Activity> screen) {
        Intent next = next(activity);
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

    /** The texts of the screen's visible views, one a line, after a layout pass. */
    static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The screen's list, once the server's answer filled it with at least this many rows, laid out. */
    static RecyclerView list(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return shown(list);
    }

    /** The number of records the list holds (its header, footer and load-more rows left out). */
    static int rows(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** The visible view under root (root visible too) showing exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

    /** The row at the position of the screen's list (shown first). */
    static View row(Activity activity, int listId, int position) {
        shown(activity);
        return ((RecyclerView) activity.findViewById(listId)).getLayoutManager().findViewByPosition(position);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the text on the dialog shown last. */
    static void answer(String button) {
        TextView view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertNotNull(button, view);
        view.performClick();
    }

    /** The latest toast, once there is one. */
    static String toast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the step with the app's calls sent to another server on this machine, which answers every
     * path with this body (an error page, a failure); with body null, to none (no network).
     */
    static void answeredBy(String body, Runnable step) {
        String port = System.getProperty("http.proxyPort");
        HttpServer other = null;
        try {
            if (body == null) {
                try (ServerSocket free = new ServerSocket(0)) {
                    System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
                }
            } else {
                other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                other.createContext("/", exchange -> {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                });
                other.start();
                System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
            }
            OkHttpUtils.getOkHttpClient().connectionPool().evictAll();
            step.run();
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("http.proxyPort", port);
            OkHttpUtils.getOkHttpClient().connectionPool().evictAll();
            if (other != null) {
                other.stop(0);
            }
        }
    }

    static void noNetwork(Runnable step) {
        answeredBy(null, step);
    }

    /** Runs the looper until the app's calls under way have answered and their answers are handled. */
    static void answered() {
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and runs the looper until a new toast shows; its text. */
    static String clickForToast(Activity activity, int id) {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
