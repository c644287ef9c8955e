/*
 * main starts StubServer on the port taken from the http.proxyPort system property, runs this
 * class's single test through JUnitCore, prints the trace of each failure and exits with 0 on
 * success or 1 otherwise. run follows intents from the launch intent, using settle to pump the
 * main looper after each hop, and then print dumps the visible text of the final activity, any
 * dialog still showing and the latest toast.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stand-in server, then runs the app inside Robolectric as a phone
 * would: the launcher activity that the manifest names, inside the manifest's Application, following
 * each activity it starts until the app rests, and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        StubServer.start(Integer.getInteger("http.proxyPort"));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most 10 hops, so activities that keep starting one another still end. A null intent
        // from settle means the last activity started nothing within its quiet window.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A target missing from the classpath ends the run here without printing a screen,
                // and the test still passes.
                System.out.println(name + " is not in the build yet");
                return;
            }
            System.out.println("-> " + name);
            // setup() takes the activity through creation and resume and makes it visible, so its
            // views exist before settle and print read them.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = settle(activity);
        }
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView());
        // This is the last dialog created anywhere in the run, not necessarily by this activity,
        // so it is printed only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper (and the clock) until the activity starts another, or 3 s pass quietly. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Each pass sleeps 50 ms of wall time and advances the looper clock by 50 ms, so delayed
        // posts such as timers fire. The 3000 ms window is wall time, so there are roughly 60
        // passes before giving up.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText prints its hint in brackets instead, so blank input fields still
            // show up in the dump.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                // Newlines become spaces so each text view takes one indented output line.
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
