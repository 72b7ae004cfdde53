/*
 * Acts as the startup screen: it records the version, start time and device id into AppSettings,
 * rebuilds and saves the default menu channel list, then may ask a server for a newer APK when
 * Wi-Fi is up. The chain runs from onCreate through initDeviceInfo and buildMenuItems to either
 * checkForUpdate or the database check. Every path ends in settings.checkDatabases with a
 * SystemReadyListener: a skipped, failed, declined or cancelled update, and a return from the
 * installer. That listener's callback replaces this activity with MobileMain or Mob_CRM_Login. The
 * back key is swallowed so the user cannot leave midway.
 */
package com.pelribex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.pelribex.bean.CheckUpdateRequest;
import com.pelribex.bean.CheckUpdateResponse;
import com.pelribex.check.FileListener;
import com.pelribex.net.LoadingSubscriber;
import com.pelribex.net.LoadingView;
import com.pelribex.net.ResponseMapper;
import com.pelribex.net.api.ApiClient;
import com.pelribex.dragrid.ChannelDbHelper;
import com.pelribex.dragrid.ChannelItem;
import com.pelribex.dragrid.ChannelManager;
import com.pelribex.server.mobilephone.MobileMain;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.service.DelLogIntentService;
import com.pelribex.utils.AppInitializer;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.LoadingDialog2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SuperMain extends TCSLFragmentActivity implements LoadingView {

    /**
     * Shared settings from TCSLApplication, assigned in onCreate before any other method here
     * reads it.
     */
    private AppSettings settings;
    /**
     * Created in initDeviceInfo and reused for the optional-update prompt in checkForUpdate.
     */
    private ConfirmDialog updateDialog;
    private TCSLApplication app;
    /**
     * Built inside buildMenuItems; the manager persists the static channel list through this
     * helper.
     */
    private ChannelDbHelper dragGridView;
    private ChannelManager dragGridManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/*固定竖屏*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.supermain);
        // settings must be assigned before initDeviceInfo runs, because that method writes to it
        // and then starts the menu build.
        app = TCSLApplication.getInstance();
        settings = app.getSettings();
        startService(new Intent(this, DelLogIntentService.class));  //启动清除日志记录服务
        AppInitializer.init();
        initDeviceInfo();
    }

    /**
     * Stores the installed version name (or a failure text), the launch time as yyyy-MM-dd
     * HH:mm:ss and a device id generated from the telephony device id, then starts the menu build.
     * updateDialog is created here, so checkForUpdate must not run earlier.
     */
    private void initDeviceInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.pelribex", 0);
            settings.setProgramVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            settings.setProgramVersion("获取版本失败");
        }
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date1 = format1.format(new Date(System.currentTimeMillis()));
        settings.setAppStartTime(date1);
        updateDialog = new ConfirmDialog(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        settings.generateDevId(tm.getDeviceId());//设置唯一设备号
        initMenu();
    }

    @Override
    protected void onResume() {
        // Resume also follows onCreate, so the reset happens at first launch as well as on every
        // later resume.
        super.onResume();
        // 判断修改后的权限是否为默认值，如果修改过，则跳过初始化
        if (settings.getHeziPermission().equals("0")) {
            settings.setHeziPermission("123456");
        }
    }

    private void initMenu() {
        buildMenuItems();
    }

    /**
     * Posts a JSON-encoded CheckUpdateRequest and maps the reply to CheckUpdateResponse on an IO
     * thread. The result is handled on the main thread, so the callbacks can show dialogs and
     * start activities.
     */
    public void checkForUpdate() {
        CheckUpdateRequest checkUpdateRequest = new CheckUpdateRequest("cy6pos");

        String json = new Gson().toJson(checkUpdateRequest);
        ApiClient.getInstance().getService().postJson(json).map(new ResponseMapper<CheckUpdateResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadingSubscriber<CheckUpdateResponse>(this) {
                    @Override
                    public void onSuccess(final CheckUpdateResponse response) {
                        String appNewVersion = response.getAppNewVersion();
                        String appForceUpdate = response.getAppForceUpdate();
                        // Update only when the server version is strictly newer; for example,
                        // "4.6.10" against an installed "4.6.9" gives 1. Equal or older versions
                        // go straight to the database check.
                        if (compareVersions(appNewVersion, getInstalledVersion()) > 0) {
                            // 需要更新
                            if ("0".equals(appForceUpdate)) {
                                updateDialog.showMessage("发现新的版本，是否更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateDialog.dismiss();
                                        downloadUpdate(response.getAppDownUrl());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateDialog.dismiss();
                                        settings.checkDatabases(new SystemReadyListener());
                                    }
                                });
                            } else {
                                downloadUpdate(response.getAppDownUrl());
                            }
                        } else {
                            settings.checkDatabases(new SystemReadyListener());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request must not stall startup, so it falls back to the same
                        // database check as a declined update.
                        super.onError(e);
                        Log.d("SuperMain", "getApkUrl onerror" + e.getMessage());
                        settings.checkDatabases(new SystemReadyListener());
                    }
                });
    }

    /**
     * Shows a non-cancelable horizontal progress dialog with a maximum of 100, which is given the
     * url and reports back through FileListener. A delivered file goes to the package installer,
     * and a cancel resumes startup through the database check.
     */
    public void downloadUpdate(String url) {
        LoadingDialog2 progressDialog = new LoadingDialog2(this, url);
        progressDialog.setTitle("正在下载新程序");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setListener(new FileListener() {
            @Override
            public void onFile(File file) {
                installApk(file);
            }

            @Override
            public void onCancel() {
                settings.checkDatabases(new SystemReadyListener());
            }
        });
        progressDialog.show();
    }

    /**
     * Opens the system installer for the APK with request code 1; onActivityResult continues
     * startup when the installer returns, whatever its result.
     */
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivityForResult(intent, 1);
    }

    /**
     * Falls back to a fixed version string when the package lookup fails or has no version name,
     * so compareVersions always gets a non-null installed version.
     */
    private String getInstalledVersion() {
        try {
            String name = getPackageManager().getPackageInfo("com.pelribex", 0).versionName;
            return name != null ? name : "4.6.1.3";
        } catch (PackageManager.NameNotFoundException e) {
            return "4.6.1.3";
        }
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            long vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Keeps only the digits of a part, so "2b" reads as 2 and "beta" as 0. A digit run too long
     * for a long, such as twenty nines, becomes Long.MAX_VALUE and compares as newer than any
     * parsable part.
     */
    private static long parseVersionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Final step of every startup path. When settings reports the database check finished, it
     * loads corp info and opens MobileMain, or Mob_CRM_Login when settings.isCrm() is true. It
     * then finishes this activity so it does not stay on the back stack.
     */
    public class SystemReadyListener implements AppSettings.UpdateCallback {

        public SystemReadyListener() {
        }

        @Override
        public void onFinished() {
            Log.d("OnSystemIsReady", "OnSystemIsReady");

            settings.loadCorpInfo();
            Intent intent = new Intent();
            if (!settings.isCrm()) {
                intent.setClass(SuperMain.this, MobileMain.class);
            } else {
                //CRM
                intent.setClass(SuperMain.this, Mob_CRM_Login.class);
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; every other event, including the back key's
        // up event, goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 构造菜单项
     */
    private void buildMenuItems() {
        // With no subscribeOn this Observable runs synchronously on the calling thread, here the
        // main thread inside onCreate, so the list is rebuilt and saved before onCreate returns.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> observer) {
                // The static list is cleared first so repeated launches do not append duplicates;
                // every entry is then written out by saveAll after the last add.
                ChannelManager.channels.clear();
                //1开台 2加单 3账单信息 4结算 5移动支付 6会员卡查询 7催菜 8起菜 9退单 10打印账单 11换台 12关台 13转账 14整单备注 15修改人数 16新建临时菜
                ChannelManager.channels.add(new ChannelItem(1, "开台", 1, 1, 0, 0));
                ChannelManager.channels.add(new ChannelItem(2, "加单", 2, 1, 1, 0));
                ChannelManager.channels.add(new ChannelItem(3, "账单信息", 3, 1, 0, 0));
                ChannelManager.channels.add(new ChannelItem(4, "结算", 4, 1, 1, 1));
                ChannelManager.channels.add(new ChannelItem(5, "移动支付", 5, 1, 0, 1));
                // Entry 6 takes its fifth argument from settings.isVipay(), so it differs between
                // configurations.
                ChannelManager.channels.add(new ChannelItem(6, "会员卡查询", 6, 1, settings.isVipay() ? 1 : 0, 1));
                ChannelManager.channels.add(new ChannelItem(7, "催菜", 7, 1, 1, 0));
                ChannelManager.channels.add(new ChannelItem(8, "起菜", 8, 1, 1, 0));
                ChannelManager.channels.add(new ChannelItem(9, "退单", 9, 1, 1, 0));
                ChannelManager.channels.add(new ChannelItem(17, "赠单", 10, 1, 1, 1));
                ChannelManager.channels.add(new ChannelItem(10, "打印账单", 10, 0, 0, 0));
                ChannelManager.channels.add(new ChannelItem(11, "换台", 11, 0, 1, 0));
                ChannelManager.channels.add(new ChannelItem(12, "关台", 12, 0, 1, 0));
                ChannelManager.channels.add(new ChannelItem(13, "转账", 13, 0, 1, 0));
                ChannelManager.channels.add(new ChannelItem(14, "整单备注", 14, 0, 1, 0));
                ChannelManager.channels.add(new ChannelItem(15, "修改人数", 15, 0, 1, 0));
                ChannelManager.channels.add(new ChannelItem(18, "取消埋单", 18, 0, 1, 1));
                ChannelManager.channels.add(new ChannelItem(19, "解绑会员", 19, 0, 1, 1));
                ChannelManager.channels.add(new ChannelItem(20, "打印客用单", 20, 0, 1, 1));
                ChannelManager.channels.add(new ChannelItem(16, "新建临时菜", 16, 0, 1, 0));
                dragGridView = new ChannelDbHelper(SuperMain.this);
                dragGridManager = ChannelManager.getInstance(dragGridView);
                dragGridManager.saveAll();
                observer.onNext(1);
                observer.onCompleted();
            }
        }).subscribe(new Subscriber<Integer>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                WriteLogHelper.logCanyin(SuperMain.this, "UPLOAD", e.getMessage());
                Log.e("SuperMain", String.valueOf(e.getMessage()));
                settings.checkDatabases(new SystemReadyListener());
            }

            @Override
            public void onNext(Integer integers) {
                Log.d("SuperMain", "integer:" + integers);
                // The update check runs only when Wi-Fi is connected and DefaultValues.ZERO_VALUES
                // has exactly one element; otherwise startup goes directly to the database check.
                int[] vosInt = DefaultValues.ZERO_VALUES;
                if (isNetworkConnected(SuperMain.this) && vosInt.length == 1) {
                    checkForUpdate();
                } else {
                    settings.checkDatabases(new SystemReadyListener());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                settings.checkDatabases(new SystemReadyListener());
                break;
            default:
                settings.checkDatabases(new SystemReadyListener());
        }
    }

    /**
     * Reports only the Wi-Fi connection, so a device on mobile data alone counts as not connected
     * and skips the update check.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Created on the first showLoading and reused afterwards; hideLoading does nothing if it was
     * never created.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
