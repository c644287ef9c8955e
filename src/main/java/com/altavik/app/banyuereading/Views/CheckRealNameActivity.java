/*
 * Collects a real name and an ID card number and checks that neither is blank. It then posts both
 * with the stored user id to the real-name endpoint. A success code closes the screen with the
 * server's message shown as a toast. Any other code keeps the screen open and shows the message in
 * a snackbar.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.HashMap;

import org.xutils.http.RequestParams;

public class CheckRealNameActivity extends BaseActivity {
    Toolbar toolbar;
    private Context context;
    EditText realName;
    EditText idCard;
    Button submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_real_name);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow closes the screen without sending anything.
        toolbar.setNavigationOnClickListener(v -> finish());
        init();
    }

    private void init(){
        realName = findViewById(R.id.realName);
        idCard = findViewById(R.id.idCard);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            // The name is checked first and then the ID, so only the first blank field is
            // reported. Nothing beyond emptiness is validated on the client.
            if (Utils.getText(realName).equals("")){
                Snackbar.make(toolbar,"请输入真实姓名",Snackbar.LENGTH_SHORT).show();
            }else if (Utils.getText(idCard).equals("")){
                Snackbar.make(toolbar, "请输入身份证号码", Snackbar.LENGTH_SHORT).show();
            }else {
                // 上传数据
                RequestParams requestParams = new RequestParams("http://203.0.113.10/app/realname");
                // These go as body parameters, unlike the query-style addParameter calls used on
                // the other screens.
                requestParams.addBodyParameter("user_id", Utils.getUserID(context));
                requestParams.addBodyParameter("name", Utils.getText(realName));
                requestParams.addBodyParameter("idcard", Utils.getText(idCard));
                RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                    @Override
                    public void onResult(String result) {
                        Log.d("RealName", "onResult: "+result);
                        HashMap<String, Object> dMap = JSON.getResultMap(result);
                        // Success means the code's string form contains "200", the same test used
                        // on the other screens.
                        if(String.valueOf(dMap.get("code")).contains("200")){
                            // A toast is used because finish follows at once, and a snackbar
                            // attached to this screen's toolbar would close along with the
                            // activity.
                            ToastUtil.showMessage(String.valueOf(dMap.get("message")));
                            finish();
                        }else {
                            // On failure the screen stays open with both fields filled in, so the
                            // user can correct them and submit again.
                            Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }
                });
            }
        });
    }
}
