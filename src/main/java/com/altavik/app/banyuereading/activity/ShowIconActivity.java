/*
 * Shows the user's current avatar and lets them replace it with a camera shot or a gallery pick,
 * then uploads the chosen file. initParams reads the current image path and requests storage and
 * camera permissions. init wires the two buttons to CameraOperation and loads the avatar with
 * Glide. When the picker returns, CameraOperation turns the result into a file path and
 * onActivityResult uploads that file, finishing with RESULT_OK on success.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.CameraOperation;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.PermissionsHelper;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class ShowIconActivity extends BaseActivity {
    private Button fromCamera;
    private Button fromGallery;
    /**
     * Current avatar path from the "imgPath" extra, "" when absent; appended to the server base
     * address when loading.
     */
    private String image_path;
    private ImageView MyIcon;
    /**
     * The same instance starts the camera or gallery and later reads the result in
     * onActivityResult, so it lives as long as the activity.
     */
    CameraOperation cameraOperation = new CameraOperation();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_show_icon);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reports RESULT_CANCELED, so the caller sees no change.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("我的头像");
        image_path = params.getString("imgPath", "");
        // Both permissions are requested as the screen opens, before either button can be used.
        PermissionsHelper.getPermission_STORAGE(this);
        PermissionsHelper.getPermission_CAMERA(this);
    }

    @Override
    public void initView() {
        fromCamera = this.findViewById(R.id.fromCamera);
        fromGallery = this.findViewById(R.id.fromGallery);
        MyIcon = this.findViewById(R.id.MyIcon);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraOperation.init(ShowIconActivity.this);
            }
        });
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraOperation.initGallery(ShowIconActivity.this);
            }
        });
        Glide.with(ShowIconActivity.this)
                .load("http://203.0.113.1/" + image_path)
                .error(R.drawable.touxiang)
                .into(MyIcon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = cameraOperation.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty path from CameraOperation triggers an upload; an empty one leaves the
        // screen as it is.
        if (!path.equals("")) {
            File file = new File(path);
            OkHttpUtils.post().url("http://203.0.113.1/app/updateHeadimg")
                    .addFile("file", file.getName(), file)
                    .addParams("user_id", Utils.getUserID(this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed upload sets RESULT_CANCELED but keeps the screen open so
                            // the user can pick again.
                            showToast("上传头像失败");
                            setResult(RESULT_CANCELED);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                // RESULT_OK tells the caller the avatar changed; a non-200 code
                                // only shows the server message.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast(String.valueOf(dMap.get("message")));
                            }
                        }
                    });
        }
    }

}
