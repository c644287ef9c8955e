/*
 * Hosts the main screen: a bottom bar of four tabs that swaps fragments inside one container, plus
 * a startup update check. A tab tap marks its icon, sets the status bar style and hands the
 * position to CommitShopFragments, which creates each page fragment once and after that only shows
 * or hides it. initData asks for storage and camera permission and then posts the installed
 * version to the update endpoint. A newer version opens a dialog that downloads the APK, compares
 * its package name and signatures with the installed app and starts the system installer only if
 * they match. The back key must be pressed twice within two seconds to go to the home screen.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.fragment.HomePageFragment;
import com.altavik.app.banyuereading.fragment.MyPageFragment;
import com.altavik.app.banyuereading.fragment.ShopPageFragment;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.PermissionsHelper;
import com.altavik.app.banyuereading.tools.UpdateDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in initParams and never cleared in this class, so other code can
     * reach the running home screen through it.
     */
    public static HomeActivity homeActivity = null;

    /**
     * 首页部分
     */
    LinearLayout homeArea;
    ImageView homeIcon;

    LinearLayout shopArea;
    ImageView shopIcon;

    LinearLayout friendsArea;
    ImageView friendsIcon;

    /**
     * 我的部分
     */
    LinearLayout myArea;
    ImageView myIcon;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint, because now - 0 is far over 2000.
     */
    private long firstTime=0;

    /**
     * Each page fragment stays null until its tab is first opened, then is kept and only shown or
     * hidden, so its views and state survive tab switches.
     */
    HomePageFragment homePageFragment = null;
    ShopPageFragment shopPageFragment = null;
    MyPageFragment myPageFragment = null;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_homepage);
    }

    @Override
    public void initParams(Bundle params) {
        homeActivity = this;
    }

    @Override
    public void initView() {

        // These lookups need the content view from setLayout to exist already, otherwise they
        // return null and the listeners below fail.
        homeArea = findViewById(R.id.homeArea);
        homeIcon = findViewById(R.id.homeIcon);

        shopArea = findViewById(R.id.shopArea);
        shopIcon = findViewById(R.id.shopIcon);

        friendsArea = findViewById(R.id.friendsArea);
        friendsIcon = findViewById(R.id.friendsIcon);

        myArea = findViewById(R.id.myArea);
        myIcon = findViewById(R.id.myIcon);

        // ChangeSelection(0) already ends by calling CommitShopFragments(0), so this second call
        // finds the home fragment added and visible, and no other fragment yet, and changes
        // nothing.
        ChangeSelection(0);
        CommitShopFragments(0);

        homeArea.setOnClickListener(this);
        shopArea.setOnClickListener(this);
        friendsArea.setOnClickListener(this);
        myArea.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // The update download below writes under external storage, which is why its failure toast
        // asks the user to check app permissions.
        PermissionsHelper.getPermission_STORAGE(this);
        PermissionsHelper.getPermission_CAMERA(this);
        checkUpdateAPK();
    }

    /**
     * Sends build type, version code and package name; a network or server error is ignored, so
     * the app simply carries on without an update prompt.
     */
    private void checkUpdateAPK() {
        OkHttpUtils.post()
                .url("http://203.0.113.1/app/appUpdate")
                .addParams("currentType", "release")
                .addParams("currentApplicationVersion", "" + Application.versionCode)
                .addParams("currentPackageName", "" + Application.packageName)
                .addParams("replaceversionpassword", "YOUR_REPLACE_VERSION_PASSWORD")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        // Each entry in the result list is checked on its own, and every entry
                        // newer than the installed build opens a dialog.
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        List<HashMap<String, Object>> dList = JSON.list(dMap);
                        for (HashMap<String, Object> resultMap : dList) {
                            // versionNo may come through the JSON layer as a decimal text such as
                            // "12.0", so it is parsed as a double and truncated: "12.0" gives 12,
                            // and with an installed versionCode of 11 the check 12 > 11 shows the
                            // dialog.
                            double d = Double.valueOf(String.valueOf(resultMap.get("versionNo")));
                            Integer versionNo = Double.valueOf(d).intValue();
                            if (versionNo > Application.versionCode) {
                                showUpdateDialog(String.valueOf(resultMap.get("is_mandatory")), String.valueOf(resultMap.get("updateInfo")), String.valueOf(resultMap.get("url")));
                            }
                        }
                    }
                });
    }

    /**
     * Semicolons in updateInfo become line breaks, so "Fix A;Fix B" shows as two lines; a missing
     * is_mandatory arrives as the text "null" because String.valueOf was applied to a null map
     * value.
     */
    private void showUpdateDialog(final String is_mandatory, String updateInfo, final String url) {
        final UpdateDialog dg = new UpdateDialog(HomeActivity.this, R.style.dialog, updateInfo.replaceAll(";", "\n"), is_mandatory, new UpdateDialog.OnCloseListener() {
            @Override
            public void onClick(final UpdateDialog dialog, boolean confirm) {
                if (confirm) {
                    // The buttons are disabled while downloading so a second tap cannot start a
                    // second download; both onError and onResponse enable them again.
                    dialog.setButtonEnable(false);
                    dialog.showProgressbar(true);
                    showToast("开始下载...");
                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/BanyueSpace/cache/", "banyuespace.apk") {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dialog.setButtonEnable(true);
                                    showToast("下载失败，请检查应用权限");
                                }

                                @Override
                                public void onResponse(File response, int id) {
                                    dialog.setButtonEnable(true);
                                    // Installation only proceeds when the downloaded file carries
                                    // this app's package name and the same signature set;
                                    // otherwise the user only sees a failure toast.
                                    if (hasMatchingSignature(response)) {
                                        showToast("下载完成");
                                        installApk(response);
                                    } else {
                                        showToast("安装包校验失败");
                                    }
                                }

                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    super.inProgress(progress, total, id);
                                    // progress is a fraction from 0 to 1, so 0.457 becomes 45
                                    // percent after the multiply and int cast.
                                    dialog.setprogress((int) (progress * 100));
                                }
                            });

                }
            }
        });
        // Not cancelable, so the back key and taps outside the dialog do not close it.
        dg.setCancelable(false);
        dg.setTitle("发现新版本！").show();
    }

    @Override
    public void onClick(View v) {
        // Maps each bar area to its tab position: home 0, shop 1, friends 2, my 3.
        switch (v.getId()) {
            case R.id.friendsArea:
                ChangeSelection(2);
                break;

            case R.id.homeArea:
                ChangeSelection(0);
                break;

            case R.id.myArea:
                ChangeSelection(3);
                break;

            case R.id.shopArea:
                ChangeSelection(1);
                break;
        }
    }

    /**
     * Marks only the chosen icon as selected and, on API 21 and later, sets the status bar style
     * for that tab; position 2 leaves the status bar as it was. Any other value selects no icon
     * and passes through to CommitShopFragments, which ignores it too.
     */
    public void ChangeSelection(int position) {
        switch (position) {
            case 0:
                homeIcon.setSelected(true);
                shopIcon.setSelected(false);
                friendsIcon.setSelected(false);
                myIcon.setSelected(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    steepStatusBar(true);
                }
                break;

            case 1:
                homeIcon.setSelected(false);
                shopIcon.setSelected(true);
                friendsIcon.setSelected(false);
                myIcon.setSelected(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    steepStatusBar(false);
                }
                break;

            case 2:
                homeIcon.setSelected(false);
                shopIcon.setSelected(false);
                friendsIcon.setSelected(true);
                myIcon.setSelected(false);
                break;

            case 3:
                homeIcon.setSelected(false);
                shopIcon.setSelected(false);
                friendsIcon.setSelected(false);
                myIcon.setSelected(true);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    steepStatusBar(true);
                }
                break;
        }
        CommitShopFragments(position);
    }

    /**
     * For tabs 0, 1 and 3 the chosen fragment is added on first use, or shown again if hidden, and
     * then every other visible fragment is hidden. commitNow applies each transaction at once, so
     * the isAdded and isHidden checks that follow see the updated state. When shown again, the
     * home and shop fragments reload through InitData, but the my fragment does not.
     */
    public void CommitShopFragments(int position) {
        switch (position) {
            case 0:
                if (homePageFragment == null) {
                    homePageFragment = new HomePageFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, homePageFragment).commitNow();
                } else if (homePageFragment.isAdded() && homePageFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(homePageFragment).commitNow();
                    homePageFragment.InitData();
                }
                // Hiding happens after showing, so the container is never empty while switching
                // tabs.
                if (myPageFragment != null && myPageFragment.isAdded() && !myPageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(myPageFragment).commitNow();
                if (shopPageFragment != null && shopPageFragment.isAdded() && !shopPageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(shopPageFragment).commitNow();

                break;

            case 1:
                if (shopPageFragment == null) {
                    shopPageFragment = new ShopPageFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, shopPageFragment).commitNow();
                } else if (shopPageFragment.isAdded() && shopPageFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(shopPageFragment).commitNow();
                    shopPageFragment.InitData();
                }
                if (myPageFragment != null && myPageFragment.isAdded() && !myPageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(myPageFragment).commitNow();
                if (homePageFragment != null && homePageFragment.isAdded() && !homePageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(homePageFragment).commitNow();

                break;

            case 2:
                // The friends tab touches no fragment: its icon becomes selected while the
                // previous page stays on screen, and only a toast appears.
                showToast("暂未开放");
                break;

            case 3:
                if (myPageFragment == null) {
                    myPageFragment = new MyPageFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, myPageFragment).commitNow();
                } else if (myPageFragment.isAdded() && myPageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().show(myPageFragment).commitNow();
                if (homePageFragment != null && homePageFragment.isAdded() && !homePageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(homePageFragment).commitNow();
                if (shopPageFragment != null && shopPageFragment.isAdded() && !shopPageFragment.isHidden())
                    getSupportFragmentManager().beginTransaction().hide(shopPageFragment).commitNow();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A press more than 2000 ms after the last hint shows the hint again and restarts
                // the window; a press within it opens the home screen. For example, a hint at
                // t=10000 followed by a press at 11500 gives 1500, which is not over 2000, so the
                // home intent starts. This activity is not finished, only sent to the background.
                if (System.currentTimeMillis() - firstTime > 2000){
                    showToast("再按一次返回桌面");
                    firstTime = System.currentTimeMillis();
                }
                else {
                    Intent home=new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }
                // Returning true consumes the back press, so the default finish behaviour never
                // runs for it.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rejects the file when the archive cannot be read, has no signatures or declares a different
     * package name, and returns false if this app's own package cannot be found.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Sets are compared, so order and repeats do not matter: {A,B} against {B,A} matches,
            // but {A} against {A,B} does not.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.banyue.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
