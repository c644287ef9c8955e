/*
 * Shows the about screen with the app version and a logo that starts a fingerprint check when it
 * is pressed. The logo's touch listener records each touch action it handles. It keeps
 * isFingerDown true only from a first-finger press until the next tracked action. A press also
 * starts authentication with a fresh MyCallBack when fingerprint hardware is present. MyCallBack
 * shows a toast on a successful match only while that flag is still true, so the finger must stay
 * on the logo, without moving or lifting, until the sensor accepts it.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    Context context;
    Toolbar toolbar;
    ImageView logo;

    /**
     * Set by init(), which onCreate calls before the logo listener is attached; the listener reads
     * it on every press.
     */
    FingerprintManagerCompat fingerprintManagerCompat;
    /**
     * Each touch action code the logo listener handles is appended here in arrival order, and
     * nothing is ever removed.
     */
    List<Integer> actionList = new ArrayList<>();
    /**
     * True only between a first-finger press and the next tracked action; MyCallBack reads it to
     * decide whether a match is acknowledged.
     */
    boolean isFingerDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView version = findViewById(R.id.version);
        version.setText("当前版本：v" + Application.versionName);
        logo = findViewById(R.id.logo);
        init();
        logo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isFingerDown = true;
                        actionList.add(MotionEvent.ACTION_DOWN);
                        // Authentication starts only on devices that report fingerprint hardware,
                        // with no crypto object, no flags, no cancellation signal and no handler;
                        // each press starts a new attempt with its own callback.
                        if (fingerprintManagerCompat.isHardwareDetected()) {
                            fingerprintManagerCompat.authenticate(null, 0, null,
                                    new MyCallBack(), null);
                        }
                        break;
                    // A second finger, a lift, a scroll or a move clears the flag, so a match
                    // reported after any of them shows nothing.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isFingerDown = false;
                        actionList.add(MotionEvent.ACTION_POINTER_DOWN);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        isFingerDown = false;
                        actionList.add(MotionEvent.ACTION_POINTER_UP);
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        isFingerDown = false;
                        actionList.add(MotionEvent.ACTION_SCROLL);
                        break;
                    case MotionEvent.ACTION_UP:
                        isFingerDown = false;
                        actionList.add(MotionEvent.ACTION_UP);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isFingerDown = false;
                        actionList.add(MotionEvent.ACTION_MOVE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the logo's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void init() {
        fingerprintManagerCompat = FingerprintManagerCompat.from(this);
    }


    /**
     * Inner rather than static so it can read the activity's isFingerDown flag when a result
     * arrives.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        private static final String TAG = "MyCallBack";

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            super.onAuthenticationError(errMsgId, errString);
        }


        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Success is acknowledged only if no lift, move or other tracked action has come after
            // the latest press.
            if (isFingerDown) {
                ToastUtil.showMessage("开放指纹验证成功");
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }
    }


}
