/*
 * Reads a QR code with the camera and sends its raw text as site_no, together with the stored user
 * id, to the openTheDoor endpoint. The reply decides which panel is shown next. On success the
 * scanner is paused, the opened image is shown and the screen closes after two seconds. On failure
 * the failed image and a retry button are shown, and retry resumes the scanner and brings back the
 * camera panel. The flash button and the lifecycle methods drive the same ScannerView.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.PermissionsHelper;
import com.altavik.app.banyuereading.tools.Utils;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class ScanActivity extends BaseActivity{
    private ScannerView mScannerView;
    private RelativeLayout top_scannerView;
    private ImageView light;
    /**
     * Holds the current torch state, so each click flips both the light and the icon.
     */
    private boolean isFlashing = false;

    private LinearLayout saoma_result;
    private ImageView saoma_img;
    private TextView saoma_text;
    private TextView saoma_try;
    private Context context;
    /**
     * Shown on the result panel; the replace call in the success branch turns any literal
     * backslash-n sequence into a line break.
     */
    private String openedText = "扫码成功\n柜门已开启";
    private String failedText = "二维码已走失，请一分钟后重试";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void initParams(Bundle params) {
        // Camera permission is requested before the views are set up.
        PermissionsHelper.getPermission_CAMERA(this);
    }

    @Override
    public void initView() {
        context = this;
        light = findViewById(R.id.light);
        saoma_result = findViewById(R.id.saoma_result);
        saoma_img = findViewById(R.id.saoma_img);
        saoma_text = findViewById(R.id.saoma_text);
        saoma_try = findViewById(R.id.saoma_try);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // Retry reverses what the failure branch did: it resumes scanning and swaps the result
        // panel back to the camera panel.
        saoma_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScannerView.onResume();
                top_scannerView.setVisibility(View.VISIBLE);
                saoma_result.setVisibility(View.GONE);
            }
        });

        //闪光灯
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlashing) {
                    mScannerView.toggleLight(false);
                    isFlashing = false;
                    light.setImageResource(R.drawable.zhaoming);
                } else {
                    mScannerView.toggleLight(true);
                    isFlashing = true;
                    light.setImageResource(R.drawable.zhaoming2);
                }
            }
        });
        // The scanner views are looked up here rather than in initView; the click listeners above
        // only read them when clicked, which is later.
        top_scannerView = findViewById(R.id.top_scannerView);
        mScannerView = findViewById(R.id.scannerView);
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setTipText("");
        // The viewfinder is 200 by 200 with a 50 top margin, and both the laser line and the
        // corners use the opaque colour 0xff67bab2.
        builder.setFrameSize(200, 200);
        builder.setFrameTopMargin(50);
        builder.setFrameCornerInside(true);
        builder.setFrameCornerWidth(3);
        builder.setLaserLineColor(0xff67bab2);
        builder.setFrameCornerColor(0xff67bab2);
        mScannerView.setScannerOptions(builder.build());
        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // The decoded text goes to the server unchanged as the site number.
                String show = rawResult.getText();
                String uid = Utils.getUserID(context);

                OkHttpUtils.post().url("http://203.0.113.1/app/openTheDoor").addParams("user_id", uid)
                        .addParams("site_no", show)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a network error only a toast is shown; the panels are not
                                // swapped.
                                showToast("二维码已走失，请稍后重试");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                HashMap<String, Object> map = JSON.getRestMapData(response);
                                String code = String.valueOf(map.get("code"));
                                String message = String.valueOf(map.get("message"));

                                if (code.contains("200")) {
                                    mScannerView.onPause();
                                    top_scannerView.setVisibility(View.GONE);
                                    saoma_result.setVisibility(View.VISIBLE);
                                    saoma_img.setImageResource(R.drawable.kaiqi);
                                    saoma_text.setText(openedText.replace("\\n", "\n"));
                                    saoma_try.setVisibility(View.GONE);

                                    showToast("开柜成功！");
                                    Timer timer = new Timer();
                                    TimerTask timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    };
                                    // finish() is called once, 2000 ms later, on the Timer's
                                    // background thread.
                                    timer.schedule(timerTask, 2000);
                                } else {
                                    mScannerView.onPause();
                                    top_scannerView.setVisibility(View.GONE);
                                    saoma_result.setVisibility(View.VISIBLE);
                                    saoma_img.setImageResource(R.drawable.shibai);
                                    saoma_text.setText(failedText);
                                    saoma_try.setVisibility(View.VISIBLE);

                                    showToast("开柜异常：" + message);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Continues the permission request at once, without showing an explanation first.
     */
    private Rationale mRationale = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            executor.execute();
        }
    };

    @Override
    protected void onResume() {
        // mScannerView is assigned only in init(), so the lifecycle calls skip it while it is
        // still null.
        if (mScannerView != null) {
            mScannerView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mScannerView != null) {
            mScannerView.onPause();
        }
        super.onPause();
    }
}
