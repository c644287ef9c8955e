/*
 * Base activity that reports each screen to two analytics services. On creation it tags the page
 * with the concrete subclass's class name and logs a Firebase select-content event carrying the
 * user ID. It then brackets each visible period with page-appear and page-disappear calls in
 * onResume and onPause. Subclasses get this tracking by extending it, and must call through to
 * super in these callbacks to keep the calls paired.
 */
package com.altavik.app.banyuereading.Base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.utils.LocalDataHelper;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> lMap = new HashMap<String, String>();
        // getClass() returns the runtime subclass, so each extending screen is reported under its
        // own fully qualified name rather than as BaseActivity.
        lMap.put("activity_id", this.getClass().getName());
        MANService manService = MANServiceProvider.getService();
        manService.getMANPageHitHelper().updatePageProperties(lMap);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Every creation sends a fresh ITEM_ID from BasicUtils.random(20), while ITEM_NAME stays a
        // fixed string.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, BasicUtils.random(20));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Class_name");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
        bundle.putString(FirebaseAnalytics.Param.VALUE, Utils.getUserID(this));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // This block only logs how many local pictures are listed; the catch keeps any failure
        // here from interrupting onCreate.
        try {
            List<LocalDataHelper.LocalPictures> list = BasicHelper.localDataHelper.listLocalPicture();
            Log.d("BaseActivity", "onCreate: List count：" + list.size());
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MANService manService = MANServiceProvider.getService();
        // pageAppear here pairs with pageDisAppear in onPause, and both receive the same activity
        // instance.
        manService.getMANPageHitHelper().pageAppear(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MANService manService = MANServiceProvider.getService();
        manService.getMANPageHitHelper().pageDisAppear(this);
    }

    /**
     * RECEIVER
     */
    public class OnReceivedUpdate extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
