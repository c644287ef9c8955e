/*
 * Drives a barcode-scan screen that asks the server to open a door. On creation it requests camera
 * permission, sets up the toolbar and scanner, and in parallel fetches the user's account, closing
 * the screen when the record list is empty, the deposit is unpaid or the balance is negative. Each
 * decoded code is posted with the user id to the open-door endpoint, and the reply swaps the
 * scanner layout for a result panel. Success closes the screen two seconds later; failure shows a
 * retry button that brings the scanner back. The activity's onResume and onPause forward to the
 * scanner view.
 */
package com.altavik.app.banyuereading.Views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.utils.ToastUtil;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ScanActivity extends BaseActivity {

    Toolbar toolbar;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        //插入权限准备工作
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so setup below continues without waiting for the user's
            // answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the action bar from showing text; the navigation click closes the
        // screen.
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });

        context = this;
        // init() runs before the account request is sent, so the scanner is ready at once and can
        // deliver a scan before the account check replies.
        init();


        // Account check: the user's record is fetched by user id, and the screen closes if the
        // user may not open a door.
        RequestParams params = new RequestParams("http://203.0.113.1/app/getUserinfo");
        params.addParameter("user_id",Utils.getUserID(context));
        RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                // The success test is a substring match on the string form of code, so any code
                // text containing 200 passes.
                if (String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    // An empty record list counts as failure: the user is told to retry and the
                    // screen closes.
                    if(dList.size()<1){
                        ToastUtil.showMessage("二维码已走失，请稍后重试");
                        finish();
                    }
                    // For each record, deposit_state must contain 1, and then money must parse to
                    // a non-negative number. For example, money -0.5 with deposit_state 1 shows
                    // the balance message, while deposit_state 0 shows the deposit message.
                    // finish() does not break the loop, so later records are still checked.
                    for (HashMap<String,Object> m : dList){
                        String money = String.valueOf(m.get("money"));
                        if (String.valueOf(m.get("deposit_state")).contains("1")){
                            if(Double.parseDouble(money)<0){
                                ToastUtil.showMessage("当前账户余额不足，无法开柜！");
                                finish();
                            }
                        }else{
                            ToastUtil.showMessage("请先缴纳押金！");
                            finish();
                        }
                    }
                }else{
                    // Any other code shows the server's message and closes the screen.
                    ToastUtil.showMessage(String.valueOf(dMap.get("message")));
                    finish();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed account check leaves
            // the scanner usable.
            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
    ImageView light;
    LinearLayout saoma_result;
    ImageView saoma_img;
    TextView saoma_text;
    TextView saoma_try;
    /**
     * Tracks whether the torch is on. The light button flips it together with the icon, so both
     * change in the same click.
     */
    private boolean isFlashing=false;
    
    String openedText = "扫码成功\n柜门已开启";
    String failedText = "二维码已走失，请稍后重试";

    private void init() {
        light = findViewById(R.id.light);
        saoma_result = findViewById(R.id.saoma_result);
        saoma_img = findViewById(R.id.saoma_img);
        saoma_text = findViewById(R.id.saoma_text);
        saoma_try = findViewById(R.id.saoma_try);
        saoma_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reverses the failure state set in the scan callback: the scanner resumes
                // and becomes visible, and the result panel is hidden.
                mScannerView.onResume();
                top_scannerView.setVisibility(View.VISIBLE);
                saoma_result.setVisibility(View.GONE);
            }
        });
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlashing){
                    mScannerView.toggleLight(false);
                    isFlashing=false;
                    light.setImageResource(R.drawable.zhaoming);
                }else{
                    mScannerView.toggleLight(true);
                    isFlashing = true;
                    light.setImageResource(R.drawable.zhaoming2);
                }
            }
        });
        top_scannerView = findViewById(R.id.top_scannerView);
        mScannerView = findViewById(R.id.scannerView);
        //set scanner parameters
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setTipText("");
        builder.setFrameSize(200, 200);
        builder.setFrameTopMargin(50);
        builder.setFrameCornerInside(true);//边角是否在扫码框中
        builder.setFrameCornerWidth(3);//边角宽度
        builder.setLaserLineColor(Color.rgb(103, 186, 178));//激光线颜色
        builder.setFrameCornerColor(Color.rgb(103, 186, 178));//边角颜色
        mScannerView.setScannerOptions(builder.build());
        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // The raw decoded text is sent as site_no, along with the user id, as body
                // parameters.
                RequestParams params = new RequestParams("http://203.0.113.1/app/openTheDoor");
                params.addBodyParameter("user_id",Utils.getUserID(context));
                params.addBodyParameter("site_no",rawResult.getText());

                RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
                    @Override
                    public void onResult(String result) {
                        // This reply is parsed with getRestMapData, while the account reply uses
                        // getResultMap. String.valueOf turns a missing code or message into the
                        // text null.
                        HashMap<String,Object> map = JSON.getRestMapData(result);
                        String code = String.valueOf(map.get("code"));
                        String message = String.valueOf(map.get("message"));



                        if(code.contains("200")){
                            // In both branches the scanner is paused before its layout is hidden
                            // and the result panel shown.
                            mScannerView.onPause();
                            top_scannerView.setVisibility(View.GONE);
                            saoma_result.setVisibility(View.VISIBLE);
                            saoma_img.setImageResource(R.drawable.kaiqi);
                            // replace turns any literal backslash-n sequence into a line break;
                            // openedText already holds a real newline, so it shows on two lines
                            // either way.
                            saoma_text.setText(openedText.replace("\\n","\n"));
                            saoma_try.setVisibility(View.GONE);
                            ToastUtil.showMessage("开柜成功！");
                            // The java.util.Timer calls finish() 2000 ms later on its own
                            // background thread, leaving the success panel visible until then.
                            Timer timer=new Timer();
                            TimerTask task=new TimerTask() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            };
                            timer.schedule(task,2000);
                        }else{
                            // On failure the retry button is shown, and the toast appends the
                            // server's message.
                            mScannerView.onPause();
                            top_scannerView.setVisibility(View.GONE);
                            saoma_result.setVisibility(View.VISIBLE);
                            saoma_img.setImageResource(R.drawable.shibai);
                            saoma_text.setText(failedText);
                            saoma_try.setVisibility(View.VISIBLE);
                            ToastUtil.showMessage("开柜异常："+message);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
            }
        });
    }

    RelativeLayout top_scannerView;

    ScannerView mScannerView;

    @Override
    protected void onResume() {
        // The null check guards against mScannerView not yet being assigned by init(). The scanner
        // is resumed before super.onResume and paused before super.onPause.
        if (mScannerView != null)
            mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mScannerView != null)
            mScannerView.onPause();
        super.onPause();
    }


}
