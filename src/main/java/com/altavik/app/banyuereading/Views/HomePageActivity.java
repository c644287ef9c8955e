/*
 * Runs the app's main screen. A bottom bar of four tab areas feeds ChangeSelection, which
 * highlights one icon and passes the same index to CommitShopFragments, where the home and "my"
 * fragments are added, shown or hidden in a single container. At startup, init binds the views,
 * fetches the user's profile to rename the shared ClientUser, and checks the server for a newer
 * version. A newer version can lead to a downloaded APK that is installed only when its signature
 * matches the running app. After the messaging SDK connects, doInitAction runs at most once to
 * show the SDK update prompt, restore the stored account and follow up on offline messages, and a
 * quick double back press sends the user to the launcher.
 */
package com.altavik.app.banyuereading.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.Fragments.HomePageFragment;
import com.altavik.app.banyuereading.Fragments.MyPageFragment;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.service.ServiceSubclass;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.CCPAppManager;
import com.altavik.im.ytx.common.dialog.ECAlertDialog;
import com.altavik.im.ytx.common.dialog.ECProgressDialog;
import com.altavik.im.ytx.common.utils.ECPreferenceSettings;
import com.altavik.im.ytx.common.utils.ECPreferences;
import com.altavik.im.ytx.common.utils.IMUtils;
import com.altavik.im.ytx.common.utils.ToastUtil;
import com.altavik.im.ytx.core.ClientUser;
import com.altavik.im.ytx.storage.IMessageSqlManager;
import com.altavik.im.ytx.ui.BaseActivity;
import com.altavik.im.ytx.ui.ConversationListFragment;
import com.altavik.im.ytx.ui.SDKCoreHelper;
import com.altavik.im.ytx.ui.account.LoginActivity;
import com.altavik.im.ytx.ui.chatting.IMChattingHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Implements the conversation list's unread-count listener. Its fragment fields start null and are
 * created the first time their tab is chosen.
 */
public class HomePageActivity extends BaseActivity implements ConversationListFragment.OnUpdateMsgUnreadCountsListener {
    Context context;
    LinearLayout homeArea;
    ImageView homeIcon;
    LinearLayout shopArea;
    ImageView shopIcon;
    LinearLayout friendsArea;
    ImageView friendsIcon;
    LinearLayout myArea;
    ImageView myIcon;
    HomePageFragment homePageFragment = null;
    MyPageFragment myPageFragment = null;
    ConversationListFragment chatMessageListFragment = null;
    private ECProgressDialog mPostingdialog;
    /**
     * Set to true only at the very end of doInitAction, so later calls return at once. Any earlier
     * return leaves it false, so a later call can try again.
     */
    private boolean mInitActionFlag = false;

    /**
     * Non-null while the SDK update prompt exists, which stops showUpdaterTips from building a
     * second one. Each button sets it back to null.
     */
    ECAlertDialog showUpdaterTipsDialog = null;

    /**
     * Static handle to the running home screen, set by both onCreate and initView. Each new
     * instance overwrites it.
     */
    public static HomePageActivity homePageActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        context = this;
        homePageActivity = this;
        init();
        // Settings.canDrawOverlays exists only from API 23, so older devices skip this warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "应用需要显示悬浮窗权限，请在设置中开启", Toast.LENGTH_SHORT).show();
            }
        }
        // Starts ServiceSubclass with the check.update action. What happens next is up to that
        // service.
        Intent startIntent = new Intent(HomePageActivity.this, ServiceSubclass.class);
        startIntent.setAction("com.altavik.app.banyuereading.check.update");
        startService(startIntent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        homePageActivity = this;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    protected void initWidgetAciotns() {
        doInitAction();
    }

    private void doInitAction() {
        // Two guards: the SDK must be connected, and the action must not have finished before.
        if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS || mInitActionFlag) {
            return;
        }
        // A null SoftUpdate means there is no update information, and setup continues with the
        // account step.
        final SDKCoreHelper.SoftUpdate mSoftUpdate = SDKCoreHelper.mSoftUpdate;
        if (null != mSoftUpdate) {
            String version = mSoftUpdate.version;
            String updaterDesc = mSoftUpdate.desc;
            final boolean force = mSoftUpdate.force;
            // IMUtils.checkUpdater decides from the version string whether to prompt.
            boolean update = IMUtils.checkUpdater(version);
            if (update) {
                showUpdaterTips(updaterDesc, force);
                // A forced update returns here without setting mInitActionFlag, so the account,
                // profile and offline steps are skipped. The only way on is through the prompt's
                // buttons.
                if (force) {
                    return;
                }
            }
        }

        // An empty account string means nothing was auto-registered, so the current ClientUser is
        // left unchanged.
        String account = getAutoRegistAccount();
        if (!TextUtils.isEmpty(account)) {
            // This instance only exists to call from(), which builds the user from the stored
            // account string.
            ClientUser cu = new ClientUser("");
            ClientUser user = cu.from(account);
            CCPAppManager.setClientUser(user);
        }
        // 获取Profile最新版本信息
        IMChattingHelper.getInstance().getPersonInfo();

        // Runs last so the account and profile are in place before the offline follow-up is
        // scheduled.
        checkOffineMessage();
        mInitActionFlag = true;

    }

    /**
     * 提示更新
     *
     * @param updateDesc
     */
    private void showUpdaterTips(String updateDesc, final boolean force) {
        // Builds and shows the prompt only when none exists yet.
        if (null == showUpdaterTipsDialog) {
            // With force the negative label comes from settings_logout, otherwise from
            // update_next.
            final String negativeText = getString(force ? R.string.settings_logout
                    : R.string.update_next);
            showUpdaterTipsDialog = ECAlertDialog
                    .buildAlert(
                            this,
                            TextUtils.isEmpty(updateDesc) ? getString(R.string.new_update_version)
                                    : updateDesc,
                            negativeText,
                            getString(R.string.app_update),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Negative button: closes the dialog and, only for a forced
                                    // update, stores the fully-exit preference and then calls
                                    // restartAPP, which ends the process.
                                    dialog.dismiss();
                                    showUpdaterTipsDialog = null;
                                    if (force) {
                                        try {
                                            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_FULLY_EXIT, true, true);
                                        } catch (InvalidClassException e) {
                                            // A failed save is only printed, so restartAPP still
                                            // runs.
                                            e.printStackTrace();
                                        }
                                        restartAPP();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Positive button: hands off to CCPAppManager.startUpdater and
                                    // clears the field so a later call can build a new prompt.
                                    CCPAppManager.startUpdater(HomePageActivity.this);
                                    showUpdaterTipsDialog = null;
                                }
                            });

            showUpdaterTipsDialog.setTitle(R.string.app_tip);
            showUpdaterTipsDialog.setDismissFalse();
            showUpdaterTipsDialog.setCanceledOnTouchOutside(false);
            // With the two lines above, back presses and outside touches cannot cancel the prompt,
            // so one of its buttons has to be used.
            showUpdaterTipsDialog.setCancelable(false);
            showUpdaterTipsDialog.show();
        }
    }

    private String getAutoRegistAccount() {
        // Reads the auto-registration setting by its id and falls back to the setting's declared
        // default. The cast assumes that default is a String.
        SharedPreferences mSharedPreferences = ECPreferences.getSharedPreferences();
        ECPreferenceSettings registAuto = ECPreferenceSettings.SETTINGS_REGIST_AUTO;
        return mSharedPreferences.getString(registAuto.getId(), (String) registAuto.getDefaultValue());
    }

    /**
     * 获取离线消息后续操作
     */
    private void checkOffineMessage() {
        // Does nothing unless the SDK reports a successful connection.
        if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS) {
            return;
        }
        ECHandlerHelper mECHandlerHelper = new ECHandlerHelper();
        // After a 1000 ms delay on a worker thread, checks whether offline sync is still running.
        // Only when it has finished are the posting dialog closed and failed downloads checked. If
        // sync is still running nothing is rescheduled.
        mECHandlerHelper.postDelayedRunnOnThead(new Runnable() {
            @Override
            public void run() {
                final boolean result = IMChattingHelper.isSyncOffline();
                if (!result) {
                    // Closing the dialog must happen on the UI thread, while checkDownFailMsg
                    // stays on the worker thread.
                    ECHandlerHelper.postRunnOnUI(new Runnable() {
                        @Override
                        public void run() {
                            disPostingLoading();
                        }
                    });
                    IMChattingHelper.checkDownFailMsg();
                }
            }
        }, 1000L);

    }

    void showProcessDialog() {
        // Stores the dialog so disPostingLoading can close it later.
        mPostingdialog = new ECProgressDialog(this, R.string.login_posting_submit);
        mPostingdialog.show();
    }

    private void disPostingLoading() {
        // Does nothing when no dialog was created or it is already closed.
        if (null != mPostingdialog && mPostingdialog.isShowing()) {
            mPostingdialog.dismiss();
        }
    }

    /**
     * 重启APP
     */
    public void restartAPP() {
        // Shuts down the SDK, then asks for LoginActivity above a cleared stack. killProcess ends
        // this process at once, so the activity request has to come first.
        ECDevice.unInitial();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void init() {
        // The views must be bound before ChangeSelection(0), which sets the selected state of the
        // icons.
        homeArea = findViewById(R.id.homeArea);
        homeIcon = findViewById(R.id.homeIcon);
        shopArea = findViewById(R.id.shopArea);
        shopIcon = findViewById(R.id.shopIcon);
        friendsArea = findViewById(R.id.friendsArea);
        friendsIcon = findViewById(R.id.friendsIcon);
        myArea = findViewById(R.id.myArea);
        myIcon = findViewById(R.id.myIcon);
        // ChangeSelection already calls CommitShopFragments(0). The second call finds
        // homePageFragment added and visible and the other two fields null, so it changes nothing.
        ChangeSelection(0);
        CommitShopFragments(0);
        // Each area's listener maps its view id to a tab index from 0 to 3.
        homeArea.setOnClickListener(new OnClick());
        shopArea.setOnClickListener(new OnClick());
        friendsArea.setOnClickListener(new OnClick());
        myArea.setOnClickListener(new OnClick());
        // Profile request keyed by the stored user id. Only onResult acts on the reply.
        RequestParams params = new RequestParams("http://203.0.113.10/app/getUserinfo");
        params.addParameter("user_id", Utils.getUserID(context));
        RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> resultMap = JSON.getRestMapData(result);
                // Success means the code's text contains "200"; for example, a code of 200 passes.
                if(resultMap.get("code").toString().contains("200")){
                    List<HashMap<String, Object>> dList = JSON.getResultList(String.valueOf(resultMap.get("data")));
                    // Writes each entry's user_name into the shared ClientUser, so with several
                    // entries the last one wins.
                    for (HashMap<String, Object> data : dList) {
                        String nickName = String.valueOf(data.get("user_name"));
                        String phoneNumber = String.valueOf(data.get("phonenum"));
                        String headImg = String.valueOf(data.get("head_img"));
                        ClientUser cu = CCPAppManager.getClientUser();
                        cu.setUserName(nickName);
                        CCPAppManager.setClientUser(cu);
                    }
                }
            }

            // Completion, cancellation and errors are ignored, so a failed request leaves the user
            // name as it was.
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
        //检查更新
        checkUpdate();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Posts the release channel, the current version code and the package name as body
        // parameters. The reply holds a list of version records.
        RequestParams params = new RequestParams("http://203.0.113.10/app/appUpdate");
        params.addBodyParameter("currentType", "release");
        params.addBodyParameter("currentApplicationVersion", Application.versionCode + "");
        params.addBodyParameter("currentPackageName", Application.packageName + "");
        params.addBodyParameter("replaceversionpassword", "REPLACE_VERSION_PASSWORD");
        RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                List<HashMap<String, Object>> dList = JSON.list(dMap);
                // Checks each record in turn. The first record with a non-numeric versionNo shows
                // an error toast, and its return ends the whole loop, skipping any later records.
                for (final HashMap<String, Object> resultMap : dList) {
                    try {
                        // Parses only to validate the value; the parse below does it again to use
                        // the number.
                        Integer.parseInt(String.valueOf(resultMap.get("versionNo")));
                    } catch (Exception e) {
                        ToastUtil.showMessage("版本号格式错误");
                        return;
                    }
                    int version = Integer.parseInt(String.valueOf(resultMap.get("versionNo")));
                    // Prompts only for a strictly newer version. For example, versionNo 12 against
                    // versionCode 11 prompts, but 11 does not. Each newer record opens its own
                    // dialog.
                    if (version > Application.versionCode) {
                        // 如果有更新显示应用显示悬浮窗权限
                        Intent intent = new Intent();
                        // Broadcasts the show.floating action before the dialog is built.
                        intent.setAction("com.altavik.app.banyuereading.show.floating");
                        sendBroadcast(intent);

                        AlertDialog mDialog = new AlertDialog.Builder(HomePageActivity.this).create();
                        mDialog.setTitle("发现新版本");
                        mDialog.setMessage(String.valueOf(resultMap.get("updateInfo")));
                        // The button with the confirm text is registered as BUTTON_NEGATIVE and
                        // starts the download. The cancel text sits on BUTTON_POSITIVE and only
                        // dismisses the dialog.
                        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadUpdatePackage(resultMap);
                            }
                        });
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // TYPE_SYSTEM_ALERT makes this an overlay window, which is why the overlay
                        // permission decides below whether show() is called.
                        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(BasicHelper.getApplicationContext())) {
                                mDialog.show();
                            } else {
                                // Without the overlay permission on API 23 and above, the dialog
                                // is skipped and the download starts straight after the toast.
                                ToastUtil.showMessage("应用需要显示悬浮窗权限，请在设置中开启");
                                DownloadUpdatePackage(resultMap);
                            }
                        } else {
                            // Below API 23 there is no permission check, so a failed show() is
                            // caught and printed.
                            try {
                                mDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // As with the profile request, failures are not reported to the user.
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

    /**
     * 选择Fragment
     *
     * @param index
     */
    public void CommitShopFragments(int index) {
        // Only indexes 0 and 3 have fragments. For 1 and 2 a "not open yet" snackbar is anchored
        // on the icon and whichever fragment was visible stays, even though ChangeSelection has
        // already moved the highlight.
        switch (index) {
            case 0:
                // The fragment is created and added on first use. commitNow applies the change
                // synchronously, so the isAdded and isHidden checks that follow see the new state.
                if (homePageFragment == null) {
                    homePageFragment = new HomePageFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, homePageFragment).commitNow();
                } else if (homePageFragment.isAdded()) {
                    // InitData runs only when a hidden fragment is shown again, not when it is
                    // first created or already visible.
                    if (homePageFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(homePageFragment).commitNow();
                        homePageFragment.InitData();
                    }
                }
                // The other fragments are hidden only if they are added and visible, so only the
                // chosen fragment stays visible in BaseContainer.
                if (myPageFragment != null && myPageFragment.isAdded()) {
                    if (!myPageFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(myPageFragment).commitNow();
                    }
                }
                if (chatMessageListFragment != null && chatMessageListFragment.isAdded()) {
                    if (!chatMessageListFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(chatMessageListFragment).commitNow();
                    }
                }
                break;
            case 1:
                Snackbar.make(shopIcon, "暂未开放", Snackbar.LENGTH_SHORT).show();
                break;
            case 2:
                Snackbar.make(friendsIcon, "暂未开放", Snackbar.LENGTH_SHORT).show();
                break;
            case 3:
                // Same pattern as case 0, except that showing the my-page fragment again does not
                // reload its data.
                if (myPageFragment == null) {
                    myPageFragment = new MyPageFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, myPageFragment).commitNow();
                } else if (myPageFragment.isAdded()) {
                    if (myPageFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(myPageFragment).commitNow();
                    }
                }
                if (homePageFragment != null && homePageFragment.isAdded()) {
                    if (!homePageFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(homePageFragment).commitNow();
                    }
                }
                if (chatMessageListFragment != null && chatMessageListFragment.isAdded()) {
                    if (!chatMessageListFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(chatMessageListFragment).commitNow();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改选择图标
     *
     * @param index
     */
    public void ChangeSelection(int index) {
        // Indexes 0 to 3 each select exactly one icon. Any other index leaves the icons alone, and
        // CommitShopFragments ignores it as well.
        switch (index) {
            case 0:
                homeIcon.setSelected(true);
                shopIcon.setSelected(false);
                friendsIcon.setSelected(false);
                myIcon.setSelected(false);
                break;
            case 1:
                homeIcon.setSelected(false);
                shopIcon.setSelected(true);
                friendsIcon.setSelected(false);
                myIcon.setSelected(false);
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
                break;
            default:
                break;
        }
        // Always called, including for the unopened tabs 1 and 2.
        CommitShopFragments(index);
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press always
     * shows it.
     */
    private long firstTime = 0;

    /**
     * 监听返回按钮
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at t and t+1500 ms, where the second is within 2000 ms and opens
            // the launcher. A press at t+2500 ms would show the hint again and reset firstTime.
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                Toast.makeText(context, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // The home intent moves the user to the launcher without finishing this activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            // Back is consumed in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理事件
     */
    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids not listed here are ignored.
            switch (v.getId()) {
                case R.id.homeArea:
                    HomePageActivity.this.ChangeSelection(0);
                    break;
                case R.id.shopArea:
                    HomePageActivity.this.ChangeSelection(1);
                    break;
                case R.id.friendsArea:
                    HomePageActivity.this.ChangeSelection(2);
                    break;
                case R.id.myArea:
                    HomePageActivity.this.ChangeSelection(3);
                    break;
            }
        }
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {
        // Unread-count callback that queries the total unread count across all sessions.
        int count = IMessageSqlManager.qureyAllSessionUnreadCount();
    }

    /**
     * 校验安装包签名与当前应用签名一致
     */
    private boolean hasSameSignature(File apk) {
        // Any exception, such as an archive that cannot be parsed or a failed package lookup,
        // returns false, so only a positive match keeps the download.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // A missing archive, an archive without signatures or missing installed signatures all
            // count as a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares element by element, so the archive must carry the same
            // signatures in the same order as the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 下载更新包，并更新
     */
    public void DownloadUpdatePackage(HashMap<String, Object> resultMap) {
        Toast.makeText(BasicHelper.getApplicationContext(), "更新下载中", Toast.LENGTH_SHORT).show();
        // The target path is the cache path plus Utils.random(20) and ".apk". The same path is
        // used by every callback below.
        final String target = BasicHelper.getCachePath() + Utils.random(20) + ".apk";
        HttpUtils utils = new HttpUtils();
        // Downloads from the record's url. Progress, success and failure arrive through the
        // callbacks below.
        utils.download(String.valueOf(resultMap.get("url")), target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File apkFile = new File(target);
                // The signature check runs before the finish broadcast and the install. On a
                // mismatch the file is deleted and nothing is broadcast, so receivers last saw an
                // UnFinish progress.
                if (!hasSameSignature(apkFile)) {
                    Log.e("File download Error", "Package signature does not match");
                    apkFile.delete();
                    return;
                }
                Bundle bundle = new Bundle();
                // The finish broadcast reports progress 100, status Finish and the APK path.
                bundle.putString("progress", "100");
                bundle.putString("statues", "Finish");
                bundle.putString("target", target);
                Intent intent = new Intent();
                intent.setAction("com.altavik.app.banyuereading.floating.download");
                intent.putExtras(bundle);
                sendBroadcast(intent);
                try {
                    // Install errors are only printed.
                    Utils.installApk(getApplicationContext(), apkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                Log.e("File download Cancelled", "Download Cancelled");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d("Start download", "Start");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is only logged. No broadcast tells receivers that the download stopped.
                Log.e("File download Error", msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Log.d("Current process", "Current:" + current + " Total:" + total);
                // The percentage is computed as a float and then truncated. For example, 512 of
                // 2048 gives 25.0 and percent 25, and 1999 of 2000 gives 99.95, reported as 99, so
                // 100 only comes from onSuccess.
                float progress = Float.parseFloat(String.valueOf(current)) / Float.parseFloat(String.valueOf(total)) * 100;
                int percent = (int) progress;
                Log.d("Current process", "onLoading: " + progress + " == " + percent);
                // Each tick uses the same action and target as the final broadcast, with status
                // UnFinish, so one receiver can follow the whole download.
                Bundle bundle = new Bundle();
                bundle.putString("progress", String.valueOf(percent));
                bundle.putString("statues", "UnFinish");
                bundle.putString("target", target);
                Intent intent = new Intent();
                intent.setAction("com.altavik.app.banyuereading.floating.download");
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        });
    }
}
