/*
 * Shows the user's avatar and lets them replace it with a camera shot or a gallery image. init()
 * wires the two buttons to CameraOperation and fetches the current avatar. onActivityResult gets
 * the picked file's path back from CameraOperation and uploads its bytes. It then closes the
 * screen with RESULT_OK after a server reply, or RESULT_CANCELED after a failure. The caller
 * learns the outcome only through that result code.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.tools.CameraOperation;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ShowIconActivity extends BaseActivity {

    Context context = null;
    /**
     * The same instance starts the camera or gallery and later reads its result in
     * onActivityResult.
     */
    CameraOperation cameraOperation = new CameraOperation();

    Toolbar toolbar = null;
    ImageView MyIcon = null;
    Button fromCamera = null;
    Button fromGallery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_icon);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的头像");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reports RESULT_CANCELED so the caller can tell that no new
                // avatar was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        init();
    }

    private void init(){
        fromCamera = findViewById(R.id.fromCamera);
        fromGallery = findViewById(R.id.fromGallery);
        MyIcon = findViewById(R.id.MyIcon);
        fromCamera.setOnClickListener(v->{
            cameraOperation.init(this);
        });
        fromGallery.setOnClickListener(v->{
            cameraOperation.initGallery(this);
        });

        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getUserinfo");
        // The user id goes in the request body here, while the other requests in these screens use
        // addParameter.
        requestParams.addBodyParameter("user_id",Utils.getUserID(this));
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                // Every entry of the returned list loads its head_img path, relative to the server
                // root, into the same ImageView. With several entries Glide replaces the earlier
                // loads, so the last one shows. A failed load shows the touxiang drawable.
                if(String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    for (HashMap<String,Object> map:dList
                         ) {
                        Glide.with(ShowIconActivity.this)
                                .load("http://203.0.113.10/"+map.get("head_img"))
                                .error(R.drawable.touxiang)
                                .into(MyIcon);
                    }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty path means no image was produced, so nothing is uploaded and the screen stays
        // open.
        String path = cameraOperation.onActivityResult(requestCode,resultCode,data);
        if(!path.equals("")){
            HashMap<String,Object> dMp = new HashMap<>();
            dMp.put("user_id",Utils.getUserID(context));
            // The whole file is read into memory and sent as the file field together with user_id.
            dMp.put("file",BasicUtils.getBytesFromFile(new File(path)));
            RequestX requestX = new RequestX();
            requestX.requestWithFile("http://203.0.113.10/app/updateHeadimg", dMp, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // The Handler is created in onActivityResult on the main thread, so these
                    // branches can touch views and finish the activity. Any other message code is
                    // ignored.
                    switch (msg.what){
                        case RequestX.REQUEST_FAILURE:{
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        break;

                        case RequestX.REQUEST_RESPONSE:{
                            HashMap<String,Object> dmap = JSON.getResultMap(String.valueOf(msg.obj));
                            Snackbar.make(toolbar,String.valueOf(dmap.get("message")),Snackbar.LENGTH_SHORT).show();
                            // setResult comes before finish so that the caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    }
                }
            });
        }
    }
}
